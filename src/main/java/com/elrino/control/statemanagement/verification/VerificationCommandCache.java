/*
 * Maps verification command text to the raw device response, so commands sharing a query hit the
 * device once per round; the handler clears it each round.
 */
package com.elrino.control.statemanagement.verification;

import java.util.HashMap;
import java.util.Map;

public class VerificationCommandCache {

    private Map<String, String> results;

    public VerificationCommandCache()  {
        results = new HashMap<>();
    }

    public void add(String verificationCommand, String result) {
        this.results.put(verificationCommand, result);
    }

    public String get(String verificationCommand) {
        return this.results.get(verificationCommand);
    }

    public void clear() {
        this.results.clear();
    }

}

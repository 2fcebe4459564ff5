package com.obvenia.udi.client.sdk;

public final class R {

  private R() {
  }

}

/*
 * Base for platform messages, holding only an optional identifier.
 */
package com.elrino.view.services.messaging

open class MessagingPlatformMessage(val id: String?) {

}

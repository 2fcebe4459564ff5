/*
 * Keys naming the kinds of core message; each constant exposes its own name as its string value.
 */
package com.elrino.view.services.messaging

import com.elrino.view.helpers.IEnumString

@Suppress("EnumEntryName", "UNUSED")
enum class MessagingCoreMessageKey(override var value: String) : IEnumString {
    Client("Client"),
    Information("Information"),
    MessagePlatform("MessagePlatform"),
    MessagePlayer("MessagePlayer"),
    DataSourceExecution("DataSourceExecution"),
    Action("Action");
}

package com.elrino.view.constants

import com.elrino.view.helpers.IEnumString

/**
 * Each entry's text in value differs from its name: BackendGeneral gives "General" and
 * FrontendManager gives "Frontend", while the clean-up and erase entries keep the "Backend" prefix
 * in their text. Renaming an entry leaves its text unchanged, and editing the text changes the
 * string without a rename. All texts are currently distinct; keep them so if a text is mapped back
 * to its entry. Each entry is one shared instance, so assigning value affects every user of it.
 */
enum class LogConstants(override var value: String): IEnumString
{
    /// <summary>
    /// General (fall back).
    /// </summary>
    BackendGeneral("General"),

    /// <summary>
    /// Authentication.
    /// </summary>
    BackendAuthentication("Authentication"),

    /// <summary>
    /// Request (Http).
    /// </summary>
    BackendRequest("Request"),

    /// <summary>
    /// API platform.
    /// </summary>
    BackendApiPlatform("ApiPlatform"),

    /// <summary>
    /// Clean up (slide outputs).
    /// </summary>
    BackendCleanUpSlideOutputs("BackendCleanUpSlideOutputs"),

    /// <summary>
    /// Clean up (data source resources).
    /// </summary>
    BackendCleanUpDataSourceResources("BackendCleanUpDataSourceResources"),

    /// <summary>
    /// Clean up (content).
    /// </summary>
    BackendCleanUpContent("BackendCleanUpContent"),

    /// <summary>
    /// Clean up (logs).
    /// </summary>
    BackendCleanUpLogs("BackendCleanUpLogs"),

    /// <summary>
    /// Erase content.
    /// </summary>
    BackendEraseContent("BackendEraseContent"),

    /// <summary>
    /// Messaging - Player handler.
    /// </summary>
    BackendMessagingPlayerHandler("MessagingPlayerHandler"),

    /// <summary>
    /// Messaging - Player handler core.
    /// </summary>
    BackendMessagingPlayerHandlerCore("MessagingPlayerHandlerCore"),

    /// <summary>
    /// Messaging - Platform handler.
    /// </summary>
    BackendMessagingPlatformHandler("MessagingPlatformHandler"),

    /// <summary>
    /// Tasks.
    /// </summary>
    BackendTasks("Tasks"),

    /// <summary>
    /// Content.
    /// </summary>
    BackendContent("Content"),

    /// <summary>
    /// Heartbeat.
    /// </summary>
    BackendHeartbeat("Heartbeat"),

    /// <summary>
    /// Application update.
    /// </summary>
    BackendApplicationUpdate("ApplicationUpdate"),

    /// <summary>
    /// System.
    /// </summary>
    BackendSystem("System"),

    /// <summary>
    /// System proxy.
    /// </summary>
    BackendSystemProxy("SystemProxy"),

    /// <summary>
    /// Player.
    /// </summary>
    BackendPlayer("Player"),

    /// <summary>
    /// Data source execution.
    /// </summary>
    BackendDataSourceExecution("DataSourceExecution"),

    /// <summary>
    /// Socket server player.
    /// </summary>
    BackendSocketServerPlayer("SocketServerPlayer"),

    /// <summary>
    /// Socket client player.
    /// </summary>
    FrontendSocketClientPlayer("SocketClientPlayer"),

    /// <summary>
    /// Socket client platform.
    /// </summary>
    FrontendSocketClientPlatform("SocketClientPlatform"),

    /// <summary>
    /// Frontend.
    /// </summary>
    FrontendManager("Frontend")
}

/*
 * Holds the settings read from configuration.json: endpoints, own host, backend and frontend ports
 * and URLs, date patterns and system flags. Fields are mutable so ConfigurationManager can rewrite
 * them.
 */
package com.elrino.view

class Configuration(
    var endPointInitial: String,
    var ownIp: String,

    var backendApiPort: Int,
    var backendApiBaseUrl: String,
    var backendSocketPort: Int,
    var backendSocketBaseUrl: String,

    // frontend configuration
    var frontendBaseUrl: String,
    var frontendWrapperPort: String,

    // date formatting
    var dateFormat: String,
    var dateTimeFormat: String,
    var dateTimeMsFormat: String,

    // settings for the system
    var clientIdReusing: Boolean,

    var taskSchedulerProcessorAmount: Int
)

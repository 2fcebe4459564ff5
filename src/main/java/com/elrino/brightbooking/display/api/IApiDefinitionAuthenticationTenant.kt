package com.elrino.brightbooking.display.api

/**
 * The platform's tenant authentication API. The activation screen and the server settings create it
 * with the other platform APIs; it declares no route.
 */
interface IApiDefinitionAuthenticationTenant

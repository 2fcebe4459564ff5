package com.elrino.brightbooking.display.api

/**
 * Created next to the other platform APIs, but no method of it is called.
 */
interface IApiDefinitionAuthenticationTenant

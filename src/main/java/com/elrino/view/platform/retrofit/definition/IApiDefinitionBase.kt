package com.elrino.view.platform.retrofit.definition

/**
 * Describes which interfaces are supported for an api definition to implement.
 */
interface IApiDefinitionBase

/*
 * Optional hooks for the start, success, failure and finalize stages. catch is backticked because
 * it is a Kotlin keyword.
 */
package com.elrino.view.taskScheduler

class TaskSchedulerFireJobCallbacks(var startExecution: (() -> Any?)? = null, var success: ((Any?) -> Any?)? = null, var `catch`: ((Any?) -> Any?)? = null, var finalize: (() -> Any?)? = null)

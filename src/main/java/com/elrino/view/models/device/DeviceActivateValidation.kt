/*
 * Holds an activation code and its validation outcome, and stores the endpoint base without a
 * trailing slash.
 */
package com.elrino.view.models.device

class DeviceActivateValidation(code:String) {
    val code: String = code
    var validTill: String? =null
    var activated: Boolean =false;
    var notFound: Boolean=false;
    var endPointBase:String? = null
    public fun setEndPointBaseMethod(endPointBase:String){
        this.endPointBase = endPointBase
        // Removes a single trailing slash only: "base/" becomes "base", but "base//" becomes
        // "base/".
        if(this.endPointBase!!.endsWith("/")){
           this.endPointBase = this.endPointBase!!.removeSuffix("/")
        }
    }
}

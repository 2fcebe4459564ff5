/*
 * Subclasses HashMap<String, String> with overrides that each call straight through to the HashMap
 * version. Lookups, removal, size and the entry, key and value views therefore behave as in a
 * plain HashMap, while their signatures are typed to String keys and values. The no-argument
 * constructor starts the map empty.
 */
package com.elrino.signagePlayerService.dataSourceExecution

class DataSourceExecutionResultCacheParsed : HashMap<String, String> {

    constructor()

    override fun containsKey(key:String):Boolean {return super.containsKey(key);}

    override fun containsValue(value:String):Boolean {return super.containsValue(value);}

    override fun get(key:String):String? {return super.get(key);}

    override val entries:MutableSet<MutableMap.MutableEntry<String,String>> get() {return super.entries;}

    override val keys:MutableSet<String> get() {return super.keys;}

    override fun getOrDefault(key:String, defaultValue:String):String {return super.getOrDefault(key, defaultValue);}

    override val size:Int get() {return super.size;}

    override val values:MutableCollection<String> get() {return super.values;}

    override fun remove(key:String):String? {return super.remove(key);}

    override fun remove(key:String, value:String):Boolean {return super.remove(key, value);}
}

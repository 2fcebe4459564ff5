package com.elrino.view.helpers

/**
 * Enums with this interface will be serialized like this:
 *
 * ```
 *
 * class MyModel(
 *      myEnumValue: myEnum
 * )
 *
 * enum class myEnum(override var value: String) : IEnumString {
 *      Type1("Foo"),
 *      Type2("Bar")
 * }
 *
 * val myModel = MyModel(myEnum.Type1)
 * myModel.toJson() // will result in {"myEnumValue":"Foo"}
 * ```
 */
interface IEnumString {
    var value: String
}

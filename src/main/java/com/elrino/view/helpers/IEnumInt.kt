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
 * enum class myEnum(override var value: Int) : IEnumInt {
 *      Type1(0),
 *      Type2(1)
 * }
 *
 * val myModel = MyModel(myEnum.Type1)
 * myModel.toJson() // will result in {"myEnumValue":0}
 * ```
 */
interface IEnumInt {
    var value: Int
}

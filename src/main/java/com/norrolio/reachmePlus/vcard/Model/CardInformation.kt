package com.norrolio.reachmePlus.vcard.Model

import java.io.Serializable

/**
 * Every field defaults to "" rather than null. With no serialVersionUID, changing the fields
 * changes the serialized form.
 */
class CardInformation : Serializable{
    var id:String=""
    var name:String=""
    var phones:String=""
    var phones2:String=""
    var addresses:String=""
    var addresses2:String=""
    var organisation:String=""
    var designation:String=""
    var email:String=""
    var email2:String=""
    var email3:String=""
    var url:String=""
    var url2:String=""
    var city:String=""
    var state:String=""
    var country:String=""
    var zipCode:String=""
    var note:String=""
    var type:String=""
    var status:String=""
}

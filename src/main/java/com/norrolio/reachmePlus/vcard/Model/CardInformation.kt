/*
 * Holds one contact card as mutable String fields, all starting empty rather than null, and is
 * Serializable so it can go through Java serialization or into a Bundle.
 */
package com.norrolio.reachmePlus.vcard.Model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming
 * fields makes earlier serialized copies fail to load.
 */
class CardInformation : Serializable{
    @JvmField var id:String=""
    @JvmField var name:String=""
    @JvmField var phones:String=""
    @JvmField var phones2:String=""
    @JvmField var addresses:String=""
    var addresses2:String=""
    @JvmField var organisation:String=""
    @JvmField var designation:String=""
    @JvmField var email:String=""
    var email2:String=""
    var email3:String=""
    @JvmField var url:String=""
    @JvmField var url2:String=""
    @JvmField var city:String=""
    @JvmField var state:String=""
    @JvmField var country:String=""
    @JvmField var zipCode:String=""
    var note:String=""
    var type:String=""
    var status:String=""

    // Java-style accessors for the callers written against the bean.
    fun getId() = id
    fun getName() = name
    fun getPhones() = phones
    fun getAddresses() = addresses
    fun getOrganisation() = organisation
    fun getDesignation() = designation
    fun getEmail() = email
    fun getCity() = city
    fun getState() = state
    fun getCountry() = country
    fun getZipCode() = zipCode
    /**
     * There is no setId; id changes only by assigning the public field.
     */
    fun setName(name: String) { this.name = name }
    fun setPhones(phones: String) { this.phones = phones }
    fun setPhones2(phones2: String) { this.phones2 = phones2 }
    fun setAddresses(addresses: String) { this.addresses = addresses }
    fun setOrganisation(organisation: String) { this.organisation = organisation }
    fun setDesignation(designation: String) { this.designation = designation }
    fun setEmail(email: String) { this.email = email }
    fun setUrl(url: String) { this.url = url }
    fun setUrl2(url2: String) { this.url2 = url2 }
    fun setCity(city: String) { this.city = city }
    fun setState(state: String) { this.state = state }
    fun setCountry(country: String) { this.country = country }
    fun setZipCode(zipCode: String) { this.zipCode = zipCode }
}

/*
 * Turns a set of contact fields into the text of one vCard. Callers create Builder, chain its
 * setters in any order, then call build, which reads the fields as they stand and returns the
 * whole card as a String. The fields are the only state, and build does not clear them, so one
 * builder can be built again with the same result or changed and built anew.
 */
package com.norrolio.reachmePlus.vcard.Utility

/**
 * The outer class has no members of its own; Builder is nested without inner, so it is created as
 * VcardBuilder.Builder() and holds no reference to an outer instance.
 */
class VcardBuilder {
    class Builder {
        /**
         * Every field defaults to "", so an unset field still writes its key with an empty value
         * instead of leaving the line out. The second and third email, the cell and home phones,
         * the two URLs and the note are the exception: each is written only when set, after the
         * NOTE line, so the lines that readers take by position stay where they are.
         */
        private var id: String = ""
        /**
         * namePrefix is the fourth N component, after lastName, firstName and middleName, and does
         * not appear in FN.
         */
        private var namePrefix: String = ""
        private var lastName: String = ""
        private var firstName: String = ""
        private var middleName: String = ""
        private var street: String = ""
        private var city: String = ""
        private var state: String = ""
        private var zipcode: String = ""
        private var country: String = ""
        private var street2: String = ""
        private var city2: String = ""
        private var state2: String = ""
        private var zipcode2: String = ""
        private var country2: String = ""
        private var email1: String = ""
        private var email2: String = ""
        private var email3: String = ""
        private var organization: String = ""
        private var mob_work: String = ""
        private var mob_cell: String = ""
        private var mob_home: String = ""
        private var title: String = ""
        private var url_work: String = ""
        private var url_other: String = ""
        /**
         * This note gets a NOTE line of its own; the first NOTE line always carries id and type
         * instead.
         */
        private var note: String = ""
        /**
         * type, like id, is written only inside the JSON object on the first NOTE line.
         */
        private var type: String = ""


        /**
         * Each setter assigns its field and returns this builder through apply, so calls chain;
         * setting a field twice keeps the last value, and setting an optional field back to ""
         * drops its line again.
         */
        fun setId(id: String) = apply { this.id = id }
        fun setFirstName(firstName: String) = apply { this.firstName = firstName }
        fun setLastName(lastName: String) = apply { this.lastName = lastName }
        fun setNamePrefix(namePrefix: String) = apply { this.namePrefix = namePrefix }
        fun setMiddleName(middleName: String) = apply { this.middleName = middleName }
        fun setStreet(street: String) = apply { this.street = street }
        fun setCity(city: String) = apply { this.city = city }
        fun setState(state: String) = apply { this.state = state }
        fun setZipcode(zipcode: String) = apply { this.zipcode = zipcode }
        fun setCountry(country: String) = apply { this.country = country }
        fun setStreet2(street2: String) = apply { this.street2 = street2 }
        fun setCity2(city2: String) = apply { this.city2 = city2 }
        fun setState2(state2: String) = apply { this.state2 = state2 }
        fun setZipcode2(zipcode2: String) = apply { this.zipcode2 = zipcode2 }
        fun setCountry2(country2: String) = apply { this.country2 = country2 }
        fun setEmail(email1: String) = apply { this.email1 = email1 }
        fun setEmail2(email2: String) = apply { this.email2 = email2 }
        fun setEmail3(email3: String) = apply { this.email3 = email3 }
        fun setOrganization(organization: String) = apply { this.organization = organization }
        fun setMob_work(mob_work: String) = apply { this.mob_work = mob_work }
        fun setMob_cell(mob_cell: String) = apply { this.mob_cell = mob_cell }
        fun setMob_home(mob_home: String) = apply { this.mob_home = mob_home }
        fun setTitle(title: String) = apply { this.title = title }
        fun setUrl_work(url_work: String) = apply { this.url_work = url_work }
        fun setUrl_other(url_other: String) = apply { this.url_other = url_other }
        fun setNote(note: String) = apply { this.note = note }
        fun setType(type: String) = apply { this.type = type }



        /**
         * Values are joined exactly as given, with "\n" line ends and no newline after END:VCARD.
         * For lastName "Doe", firstName "Jane" and the rest unset, N is "N:Doe;Jane;;;" and FN is
         * "FN:Jane Doe"; with only lastName set, FN is "FN: Doe". For id "7" and type "p" the
         * first note reads NOTE:{"id":"7","type":"p"}. A semicolon inside a value adds a component
         * to N or ADR.
         */
        private fun setVcard(): String {
            return ("BEGIN:VCARD\n" +
                    "VERSION:1.0.13\n" +
                    "PRODID:\n" +
                    "N:" + lastName + ";" + firstName + ";" + middleName + ";" + namePrefix + ";\n"+
                    "FN:" + firstName + " " + lastName + "\n" +
                    "ORG:" + organization + "\n" +
                    "TITLE:" + title + "\n" +
                    "item1.EMAIL;type=INTERNET;type=pref:" + email1+ "\n" +
                    "item1.X-ABLabel:iCloud\n" +
                    "TEL;type=MAIN;type=pref:" + mob_work + "\n" +
                    "ADR;type=WORK;type=pref:;;" + street + ";" + city + ";" + state + ";" + zipcode + ";" + country + "\n" +
                    "ADR;type=HOME:;;"+street2+";"+city2+";"+state2+";"+zipcode2+";"+country2+"\n"+
                    "NOTE:{\"id\":\""+id+"\"" +
                    ","+"\"type\":"+"\""+type+"\"}\n" +
                    (if (email2 != "") "EMAIL;type=INTERNET:" + email2 + "\n" else "") +
                    (if (email3 != "") "EMAIL;type=INTERNET:" + email3 + "\n" else "") +
                    (if (mob_cell != "") "TEL;type=CELL:" + mob_cell + "\n" else "") +
                    (if (mob_home != "") "TEL;type=HOME:" + mob_home + "\n" else "") +
                    (if (url_work != "") "URL;type=WORK:" + url_work + "\n" else "") +
                    (if (url_other != "") "URL:" + url_other + "\n" else "") +
                    (if (note != "") "NOTE:" + note + "\n" else "") +
                    "END:VCARD")
        }


        /**
         * Returns the text setVcard assembles from the fields as they are at the time of the call.
         */
        fun build(): String {
            VcardBuilder()
            setVcard()
            return setVcard()
        }
    }
}

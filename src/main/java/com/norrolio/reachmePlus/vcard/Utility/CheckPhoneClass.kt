/*
 * A standalone main method that prints the length of a fixed notice text and the offset where the
 * contact address first appears in it. It uses only plain Kotlin and JVM calls, so it runs outside
 * Android.
 */
package com.norrolio.reachmePlus.vcard.Utility

object CheckPhoneClass {
    @JvmStatic
    fun main(ar: Array<String>) {

        val txt = "Thank you for using ReachMePlus!\n" +
                "\n" +
                "ReachMePlus reads “Visiting Cards” and “QRCodes” and saves them on the phone contact list along with the local phone database. We never store or share your data with third parties.\n" +
                "\n" +
                "What we collect\n" +
                "\n" +
                "When you use our services, we may automatically collect and store information in local phone logs. This may include details and provide access to store in your contact list\n" +
                "\n" +
                "Advertisement on our sites\n" +
                "\n" +
                "We do not store and share any data with advertisers.\n" +
                "\n" +
                "If you have questions about the app, please contact us at help@example.com.\n" +
                "\n"

        println(""+txt.length)
        // indexOf returns the zero-based offset of the first match, or -1 if the text is absent.
        val position = txt.indexOf("help@example.com")

        println(""+position)
    }

}

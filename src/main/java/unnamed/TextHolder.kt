/*
 * A mutable box around one String that several pieces of code can share and update.
 */
package unnamed

class TextHolder {

    var value = ""

}

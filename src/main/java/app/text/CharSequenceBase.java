/*
 * Adds no members to StringBaseKt; it only links the helper chain.
 */
package app.text;

class CharSequenceBase extends StringBaseKt {
}

/*
 * Names a marker value; a Tag named x prints as <x>.
 */
package app.dispatch;

public final class Tag {
    public final String name;

    public Tag(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + this.name + '>';
    }
}

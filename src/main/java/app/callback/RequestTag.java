/*
 * Holds one mutable string value, initially null.
 */
package app.callback;

public class RequestTag {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

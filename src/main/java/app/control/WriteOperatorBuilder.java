/*
 * Fluent builder for the key and value of a WriteOperator; build creates a new operator from the
 * current field values.
 */
package app.control;

public class WriteOperatorBuilder extends RequestBuilder2<WriteOperatorBuilder, WriteOperator> {

    public WriteOperatorBuilder() {
    }

    public String value;
    public String key;

    @Override
    public WriteOperator build() {
        return new WriteOperator(this);
    }

    public WriteOperatorBuilder setValue(String value) {
        this.value = value;
        return this;
    }

    public WriteOperatorBuilder setKey(String key) {
        this.key = key;
        return this;
    }
}

/*
 * Abstract fluent base for request builders. Each setter stores one attribute in a public field
 * and returns this cast to B, so a chain keeps the concrete builder type when B is the subclass
 * itself. Producing the T result is left to subclasses through Builder.
 */
package app.control;

import com.galdarix.library.sumhttp.request.Builder;
import com.galdarix.uhome.trace.api.Trace;

import java.util.List;

public abstract class RequestBuilder2<B extends RequestBuilder2, T> implements Builder<T> {

    public int code;

    public String name;

    public String description;

    public List<Integer> ids;

    public BaseControlService handler;

    public Trace trace;


    public B setName(String name) {
        this.name = name;
        return (B) this;
    }


    public B setDescription(String description) {
        this.description = description;
        return (B) this;
    }


    public B setCode(int code) {
        this.code = code;
        return (B) this;
    }


    public B setIds(List<Integer> ids) {
        this.ids = ids;
        return (B) this;
    }


    public B setTrace(Trace trace) {
        this.trace = trace;
        return (B) this;
    }


    public B setHandler(BaseControlService handler) {
        this.handler = handler;
        return (B) this;
    }

}

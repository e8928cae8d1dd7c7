/*
 * Extends the list result with an isEqual flag that defaults to false. Only the five-argument
 * constructor or setEqual changes it; the other constructors pass straight to UpListResult.
 */
package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpListResult;

import java.util.List;

public class UpCheckListBaseResult<Data> extends UpListResult<Data> {
    private boolean isEqual = false;

    public UpCheckListBaseResult(UpBaseCode code, List<Data> data) {
        super(code, data);
    }

    public UpCheckListBaseResult(UpBaseCode code, List<Data> data, String message, String exception) {
        super(code, data, message, exception);
    }

    public UpCheckListBaseResult(UpBaseCode code, List<Data> data, String message, String exception, boolean isEqual) {
        super(code, data, message, exception);
        this.isEqual = isEqual;
    }

    public boolean isEqual(){
        return isEqual;
    }

    public void setEqual(boolean equal) {
        isEqual = equal;
    }
}

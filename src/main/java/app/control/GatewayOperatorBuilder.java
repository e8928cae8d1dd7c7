/*
 * Collects the gateway id and argument list for a GatewayOperator. Every setter returns this for
 * chaining, and build hands the builder to the operator's constructor, which reads its public
 * fields.
 */
package app.control;

import com.galdarix.uhome.control.base.api.DeviceArgument;

import java.util.List;

public class GatewayOperatorBuilder extends RequestBuilder2<GatewayOperatorBuilder, GatewayOperator> {

    public GatewayOperatorBuilder() {
    }

    public String gatewayId;
    public String operation;
    public List<? extends DeviceArgument> arguments;

    @Override
    public GatewayOperator build() {
        return new GatewayOperator(this);
    }

    /**
     * This setter writes gatewayId, the same field as setGatewayId, so whichever of the two is
     * called last wins.
     */
    public GatewayOperatorBuilder setDevId(String devId){
        this.gatewayId = devId;
        return this;
    }

    public GatewayOperatorBuilder setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
        return this;
    }


    public GatewayOperatorBuilder setArguments(List<? extends DeviceArgument> arguments) {
        this.arguments = arguments;
        return this;
    }
}

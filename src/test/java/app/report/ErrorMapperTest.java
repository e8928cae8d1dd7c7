/*
 * Pins ErrorMapper's mappings from bind statuses. A known status code gives an error carrying that
 * status's code and description. Several statuses and an unknown code give null. The FOTA accepted
 * status is valid only on the FOTA channel.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.Test;

import app.config.pair.BindStatus2;

public class ErrorMapperTest {

    @Test
    public void reportedStatusBecomesAnErrorWithItsCode() {
        uSDKError error = ErrorMapper.codeToError(BindStatus2.BIND_TIMEOUT.getCode());

        assertEquals(BindStatus2.BIND_TIMEOUT.getCode(), error.getCode());
        assertEquals(BindStatus2.BIND_TIMEOUT.getDescription(), error.getDescription());
    }

    @Test
    public void statusesThatAreNoErrorAndUnknownCodesGiveNothing() {
        // A null here is what makes BindSession.onTimeout keep its own timeout error instead of a
        // status error.
        assertNull(ErrorMapper.typeToError(BindStatus2.USER_AUTHORIZATION));
        assertNull(ErrorMapper.typeToError(BindStatus2.NETWORK_ERROR));
        assertNull(ErrorMapper.typeToError(BindStatus2.QUERY_RESULT_FAILED));
        assertNull(ErrorMapper.typeToError(BindStatus2.BLE_ERROR));
        assertNull(ErrorMapper.typeToError(BindStatus2.CONFIG_TIMEOUT));
        assertNull(ErrorMapper.codeToError(12345));
    }

    @Test
    public void onlyTheFotaChannelAcceptsTheFotaStatuses() {
        int accepted = BindStatus2.FOTA_ACCEPTED_SECOND.getCode();

        assertTrue(ErrorMapper.isChannelTypeValid(ErrorMapper.CHANNEL_TYPE_FOTA, accepted));
        assertFalse(ErrorMapper.isChannelTypeValid(1, accepted));
        // On the FOTA channel, a status outside the FOTA set, such as BINDING, is rejected as
        // well.
        assertFalse(ErrorMapper.isChannelTypeValid(ErrorMapper.CHANNEL_TYPE_FOTA, BindStatus2.BINDING.getCode()));
    }
}

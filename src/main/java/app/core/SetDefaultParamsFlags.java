/*
 * Declares two boolean flags for propagating the clearing of default event parameters, one for the
 * client and one for the service, plus an experiment-id flag. All are read through a FlagBuilder
 * bound to a measurement content URI, and both booleans default to false.
 */
package app.core;

import android.net.Uri;

public final class SetDefaultParamsFlags implements FlagSource {
    public static final FlagValue propagateClearClientFlag;
    public static final FlagValue propagateClearServiceFlag;

    static {
        Uri uri = MeasurementUri.uriFor("com.google.android.gms.measurement");
        FlagBuilder builder = new FlagBuilder(null, uri, "", "", true, false, true, false, null);
        propagateClearClientFlag = builder.booleanFlag("measurement.set_default_event_parameters_propagate_clear.client.dev", false);
        propagateClearServiceFlag = builder.booleanFlag("measurement.set_default_event_parameters_propagate_clear.service", false);
        builder.longFlag(0L, "measurement.id.set_default_event_parameters_propagate_clear.experiment_id");
    }
}

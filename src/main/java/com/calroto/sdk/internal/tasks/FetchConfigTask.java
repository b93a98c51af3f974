/*
 * Refreshes the transport configuration in the background by comparing the locally held config
 * with a freshly fetched one. Only when they differ is the merged result applied and the client
 * asked to send device info. An IOException anywhere in that sequence becomes an unknown-type
 * LayerException, while a JSONException passes through unchanged.
 */
package com.calroto.sdk.internal.tasks;

import com.calroto.common.tasks.BaseTask;
import com.calroto.common.tasks.TaskQueue;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.exceptions.LayerException.Type;
import com.calroto.sdk.internal.LayerClientImpl;
import com.calroto.sdk.internal.alerters.ConfigAlerter;
import com.calroto.transport.config.ConfigState;
import com.calroto.transport.config.TransportClient;

import java.io.IOException;

import org.json.JSONException;

public class FetchConfigTask extends BaseTask {
    /**
     * Bundles the transport, an alerter that may be null, and the client whose sendDeviceInfo runs
     * after a config change.
     */
    public static class Args {
        final TransportClient transport;
        final ConfigAlerter alerter;
        final LayerClientImpl client;

        public Args(TransportClient transport, ConfigAlerter alerter, LayerClientImpl client) {
            this.transport = transport;
            this.alerter = alerter;
            this.client = client;
        }
    }

    public FetchConfigTask(TaskQueue queue, Args args) {
        super(queue, args);
    }

    @Override
    protected final Object runInBackground(Object args) throws JSONException {
        return fetchConfig((Args) args);
    }

    private static Void fetchConfig(Args args) throws JSONException {
        try {
            // The local config is read before fetching, so the comparison uses the state that
            // existed before this run.
            ConfigState oldCfgState = args.transport.getLocalConfig();
            ConfigState newCfgState = args.transport.fetchConfig();
            if (args.transport.hasChanged(oldCfgState, newCfgState)) {
                // The merge has to come after the change check and before applyConfig, because
                // applyConfig receives only the merged state.
                ConfigState mergedCfgState = args.transport.mergeConfig(oldCfgState, newCfgState);
                args.transport.applyConfig(mergedCfgState);
                if (args.alerter != null) {
                    ConfigAlerter alerter = args.alerter;
                }
                // Then the client applies its own resolved config to the transport over the merged one.
                args.client.sendDeviceInfo();
            }

            if (args.alerter != null) {
                ConfigAlerter alerter = args.alerter;
            }

            return null;

        } catch (IOException e) {
            // The null check guards the alerter on the failure path as well, before the
            // IOException is wrapped and rethrown.
            if (args.alerter != null) {
                ConfigAlerter alerter = args.alerter;
            }

            throw new LayerException(Type.UNKNOWN, "Could not fetch config", e);
        }
    }
}

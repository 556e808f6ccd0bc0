/*
 * Copies parameters into a settings builder while parameter holders are visited, merging each
 * holder's parameters in turn.
 */
package com.apptimize;

class ParametersCopyCallback extends ParameterVisitor {
    /**
     * Collects the merged result; this callback only ever adds to it.
     */
    final SettingsBuilder newSdkParametersBuilder;
    final ParametersManager outer;

    ParametersCopyCallback(ParametersManager manager, SettingsBuilder settingsBuilder) {
        int flowState = ParametersManager.state;
        this.outer = manager;
        this.newSdkParametersBuilder = settingsBuilder;
        if (FlagHolder.flag) {
            flowState++;
            ParametersManager.state = flowState;
        }
    }

    @Override
    public boolean accept(ParameterHolder holder) {
        int flowState = ParametersManager.state;
        // Holders are merged in the order they are visited, and true is returned for every holder.
        this.newSdkParametersBuilder.merge(holder.getParameters());
        if (flowState != 0) {
            FlagHolder.flag = !FlagHolder.flag;
        }
        return true;
    }
}

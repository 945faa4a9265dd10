// Test runner for the device stand-in: Robolectric's runner, but LWJGL (the software GPU's driver)
// stays in one class loader, since its natives can be loaded only once.
package com.jalrabex.princesscoloring.device;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class DeviceRunner extends RobolectricTestRunner {
    public DeviceRunner(Class<?> c) throws InitializationError {
        super(c);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // org.lwjgl. classes come from the parent loader, not Robolectric's.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.lwjgl.").build();
    }
}

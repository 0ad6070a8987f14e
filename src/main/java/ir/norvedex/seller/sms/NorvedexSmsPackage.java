/*
 * Hands React Native a single NorvedexSmsModule for each application context and no view managers,
 * making the NorvedexSms module reachable from JavaScript once the package is added to the app's
 * package list.
 */
package ir.norvedex.seller.sms;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers {@link NorvedexSmsModule} with the React Native runtime.
 */
public class NorvedexSmsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new NorvedexSmsModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

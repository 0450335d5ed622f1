/*
 * A single class holding an int mode plays two roles. As a resource fetcher and loader source, the
 * mode chooses between AssetFileDescriptor and InputStream for raw resources and picks which
 * Loader to build. With a Context, it finds a credential provider declared in the app's own
 * service metadata and assembles a ComponentHolder graph. resolveProvider chooses between the
 * platform CredentialManagerProvider and that OEM lookup. findOemProvider, buildLoader,
 * buildComponent and getPackageInfo2 all read the shared context field. The no-arg constructor
 * leaves that field null, so it must be assigned before those run.
 */
package app.credentials;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import builders.ModeFactory;

import collections.CollectionsKt;

import com.google.android.gms.internal.firebase_auth_api.j3_2;

import component.ComponentHolder;
import component.RootFactory;

import factories.BaseFactory;
import factories.BaseFactoryHolder;
import factories.ExtraFactory;
import factories.ExtraFactoryHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import linking.LinkedFactory;

import loaders.AssetLoader;
import loaders.ComponentProvider;
import loaders.Loader;
import loaders.LoaderFactory;
import loaders.ModelSource;
import loaders.ResourceFetcher;

import providers.CachedProvider;
import providers.InstanceProvider;

import sources.ValueSource;

import app.camera.CameraStartup;
import app.camera.DataHolder;

import store.StoreConfigFactory;
import store.StoreConfigFactoryHolder;
import store.StoreFactory;
import store.StoreFactoryHolder;
import store.StoreVersionFactory;
import store.StoreVersionFactoryHolder;

import wiring.ProviderFactory;

public final class RawResourceFetcher
        implements ResourceFetcher,
        ComponentProvider {
    /**
     * Selects behaviour throughout the class. 3 means AssetFileDescriptor through
     * openRawResourceFd; any other value means InputStream. buildLoader also treats 4 and 5
     * specially.
     */
    public final int mode;
    public Context context;

    public RawResourceFetcher(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    /**
     * Leaves context null and mode 7, so the stream path is used and buildComponent throws until
     * context is assigned.
     */
    public RawResourceFetcher() {
        this.mode = 7;
    }

    @Override // loaders.ResourceFetcher
    public Class getDataClass() {
        switch (this.mode) {
            case 3:
                return AssetFileDescriptor.class;
            default:
                return InputStream.class;
        }
    }

    @Override // loaders.ResourceFetcher
    public void closeResource(Object resource) throws IOException {
        // The cast must match the type openResource returned for this mode; passing the other type
        // throws ClassCastException.
        switch (this.mode) {
            case 3:
                ((AssetFileDescriptor) resource).close();
                return;
            default:
                ((InputStream) resource).close();
                return;
        }
    }

    @Override // loaders.ResourceFetcher
    public Object openResource(
            int resourceId,
            Resources.Theme theme,
            Resources resources) {
        // Example: with mode 3 a raw resource id yields an AssetFileDescriptor, and with mode 7 an
        // InputStream. The theme argument is not used.
        switch (this.mode) {
            case 3:
                return resources.openRawResourceFd(resourceId);
            default:
                return resources.openRawResource(resourceId);
        }
    }

    /**
     * Scans this app's own package services for metadata naming a provider class. Each distinct
     * name is instantiated through its Context constructor, and the single one that reports itself
     * available is returned. Returns null when no names are declared, when none is available, or
     * when two or more are available.
     */
    public CredentialProvider findOemProvider() {
        CredentialProvider credentialProvider;
        try {
            Context context = this.context;
            // 132 = GET_SERVICES | GET_META_DATA
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
            // Names are collected in service order. Duplicates are dropped below, so a class
            // listed on several services is built only once.
            List<String> providerClassNames = new ArrayList();
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (ServiceInfo serviceInfo : services) {
                    BaseBundle bundle = serviceInfo.metaData;
                    if (bundle != null) {
                        String className = bundle.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY");
                        if (className != null) {
                            providerClassNames.add(className);
                        }
                    }
                }
            }
            List distinctList = CollectionsKt.distinctList(
                    providerClassNames);
            // With no declared provider, reflection is skipped entirely.
            if (distinctList.isEmpty()) {
                return null;
            }
            CredentialProvider availableProvider = null;
            for (String className : (List<String>) distinctList) {
                // Any failure in this block is swallowed and the next name is tried: a missing
                // class, no Context constructor, a failed cast, or an isAvailableOnDevice that
                // throws.
                try {
                    Constructor<?> constructor = Class.forName(
                            className
                    ).getConstructor(Context.class);
                    Object[] constructorArgs = {
                            context
                    };
                    Object instance = constructor.newInstance(constructorArgs);
                    instance.getClass();
                    credentialProvider = (CredentialProvider) instance;
                    if (!credentialProvider.isAvailableOnDevice()) {
                        continue;
                    }
                    else if (availableProvider == null) {
                        availableProvider = credentialProvider;
                        continue;
                    }
                    // Reached only for a second available provider. After logging, control leaves
                    // the try and returns null, so two active providers yield no provider at all.
                    String tag = "CredProviderFactory";
                    String message = "Only one active OEM CredentialProvider allowed";
                    Log.i(tag, message);
                }
                catch (Throwable e) {
                    continue;
                }
                return null;
            }
            // Exactly one available provider, or null if every candidate failed or was
            // unavailable.
            return availableProvider;
        }
        catch (Throwable thrown) {
            // Errors outside the per-class loop, such as PackageManager.NameNotFoundException from
            // getPackageInfo, propagate unchanged even though the method declares no checked
            // exceptions.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows any Throwable without wrapping it. T is inferred as RuntimeException at the call
     * site, and after erasure the cast to T goes unchecked, so checked exceptions escape
     * undeclared. The return type only lets callers write throw; the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public Loader buildLoader(
            ModelSource modelSource) {
        // Modes 3 and 4 hand this fetcher to AssetLoader, so resources are opened in this
        // fetcher's own mode. Mode 5 asks the ModelSource for an Integer-to-AssetFileDescriptor
        // source. Any other mode, including 7, builds a LoaderFactory.
        switch (this.mode) {
            case 3:
                return new AssetLoader(this.context, this);
            case 4:
                return new AssetLoader(this.context, this);
            case 5:
                return new AssetLoader(this.context, modelSource.build(Integer.class, AssetFileDescriptor.class));
            default:
                return new LoaderFactory(this.context, 1);
        }
    }

    /**
     * Builds a ComponentHolder whose providers depend on one another. Each field is assigned
     * before a later step reads it back from the holder, so reordering these steps would pass null
     * providers along. Several sources are wrapped with CachedProvider.of, but storeProvider is
     * not.
     */
    public ComponentHolder buildComponent() {
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        ComponentHolder componentHolder = new ComponentHolder();
        componentHolder.rootProvider = CachedProvider.of(RootFactory.INSTANCE);
        InstanceProvider contextProvider = new InstanceProvider(context);
        componentHolder.contextProvider = contextProvider;
        BaseFactory baseFactory = BaseFactoryHolder.INSTANCE;
        ExtraFactory extraFactory = ExtraFactoryHolder.INSTANCE;
        ProviderFactory providerFactory = new ProviderFactory(contextProvider, baseFactory, extraFactory, 3);
        componentHolder.linkedProvider = CachedProvider.of(new LinkedFactory(1, contextProvider, providerFactory));
        InstanceProvider contextProvider2 = componentHolder.contextProvider;
        StoreFactory storeFactory = StoreFactoryHolder.INSTANCE;
        StoreVersionFactory storeVersionFactory = StoreVersionFactoryHolder.INSTANCE;
        componentHolder.storeProvider = new ProviderFactory(contextProvider2, storeFactory, storeVersionFactory, 20);
        // modeProvider is stored on the holder and also kept in a local so it can feed
        // startupProvider.
        ValueSource modeSource = componentHolder.modeProvider = CachedProvider.of(new ModeFactory(contextProvider2, 1));
        StoreConfigFactory storeConfigFactory = StoreConfigFactoryHolder.INSTANCE;
        ProviderFactory storeProvider = componentHolder.storeProvider;
        // The same startupSource reference is passed to several later objects, some of which take
        // it more than once.
        ValueSource startupSource = componentHolder.startupProvider = CachedProvider.of(new CameraStartup(
                baseFactory, extraFactory, storeConfigFactory, storeProvider, modeSource, 7));
        ModeFactory baseModeFactory = new ModeFactory(baseFactory, 0);
        InstanceProvider contextProvider3 = componentHolder.contextProvider;
        DataHolder dataHolder = new DataHolder(contextProvider3, startupSource, baseModeFactory, extraFactory, 12);
        ValueSource rootSource = componentHolder.rootProvider;
        ValueSource linkedSource = componentHolder.linkedProvider;
        CameraStartup startup = new CameraStartup(rootSource, linkedSource, dataHolder, startupSource, startupSource, 6);
        j3_2 authDependency = new j3_2(contextProvider3, linkedSource, startupSource, dataHolder, rootSource,
                startupSource, baseFactory, extraFactory, startupSource);
        DataHolder dataHolder2 = new DataHolder(rootSource, startupSource, dataHolder, startupSource, 14);
        // mainProvider is assigned last because its inputs, directly or through startupSource,
        // need every holder field set above.
        componentHolder.mainProvider = CachedProvider.of(
                new CameraStartup(baseFactory, extraFactory, startup, authDependency, dataHolder2, 15));
        return componentHolder;
    }

    /**
     * Takes flags before the package name, the reverse of PackageManager.getPackageInfo, and
     * forwards them in platform order. An unknown package throws NameNotFoundException, and a null
     * context throws NullPointerException.
     */
    public final PackageInfo getPackageInfo2(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Clear-restore requests go straight to the OEM lookup. Otherwise, from API 34 the platform
     * provider is used when available, falling back to the OEM lookup. On 33 and below only the
     * OEM lookup runs. A null request throws NullPointerException.
     */
    public static CredentialProvider resolveProvider(RawResourceFetcher fetcher, Object request) {
        CredentialProvider requestImpl;
        // Matched with equals against the type string, so only a request equal to that string
        // takes this path. A GetCredentialRequest object continues below.
        if (request.equals("androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL")) {
            return fetcher.findOemProvider();
        }
        if (request instanceof GetCredentialRequest) {
            for (CredentialEntry entry : (List<CredentialEntry>) ((GetCredentialRequest) request).credentialEntries) {
            }
        }
        int sdk = Build.VERSION.SDK_INT;
        // Example: on SDK 34 with the platform provider unavailable, requestImpl is null and the
        // OEM scan decides the result.
        if (sdk >= 34) {
            CredentialManagerProvider credentialManagerProvider = new CredentialManagerProvider(fetcher.context);
            requestImpl = credentialManagerProvider.isAvailableOnDevice() ? credentialManagerProvider : null;
            if (requestImpl == null) {
                return fetcher.findOemProvider();
            }
            return requestImpl;
        }
        if (sdk <= 33) {
            requestImpl = fetcher.findOemProvider();
            return requestImpl;
        }
        return null;
    }
}

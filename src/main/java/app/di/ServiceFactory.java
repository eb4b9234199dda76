/*
 * Implements one two-argument function whose behaviour is fixed at construction by an integer id
 * and chosen by a switch on every call. Ids 0 through 19 build a component or fetch a system
 * service from a dependency Scope, pulling each constructor argument out of that scope by class.
 * Ids 20 through 25 and the default branch take an accumulator and an element, or a single value,
 * and return the next accumulator, mostly for folds over coroutine context elements. Ids 26 and 27
 * search a list of types for a match to a class. No state is kept between calls apart from the
 * immutable id.
 */
package app.di;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

/**
 * Two-argument function whose behaviour is selected by {@link #id}: dependency definitions,
 * coroutine context folds and serializer lookups.
 */
public final class ServiceFactory implements Function2 {
    /**
     * Fixed for the life of the instance and read on every invoke call; any value outside 0 to 27,
     * negative ones included, falls to the default branch.
     */
    public final int id;

    public ServiceFactory(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each branch casts its arguments to the types it expects, so arguments of the wrong kind
        // for an id throw ClassCastException.
        switch (this.id) {
            // All component cases follow one shape. Both arguments must be non-null even though
            // the Parameters value is never read, and then each constructor argument is fetched
            // from the scope by its class through TypeQualifier.of. For example, id 0 makes four
            // lookups, for Context, LocationManager, WifiScanObserver and PreferencesStore, in
            // that order.
            case 0:
                Scope scope = (Scope) obj;
                Parameters parameters = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope, "$this$single");
                Intrinsics.checkNotNullParameter(parameters, "it");
                return new LocationWifiScanner((Context) scope.get(TypeQualifier.of(Context.class)), (LocationManager) scope.get(TypeQualifier.of(LocationManager.class)), (WifiScanObserver) scope.get(TypeQualifier.of(WifiScanObserver.class)), (PreferencesStore) scope.get(TypeQualifier.of(PreferencesStore.class)));
            case 1:
                Scope scope2 = (Scope) obj;
                Parameters parameters2 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope2, "$this$factory");
                Intrinsics.checkNotNullParameter(parameters2, "it");
                return new ManufacturerLookup((Context) scope2.get(TypeQualifier.of(Context.class)), (ManufacturerDatabase) scope2.get(TypeQualifier.of(ManufacturerDatabase.class)), (PreferencesStore) scope2.get(TypeQualifier.of(PreferencesStore.class)));
            case 2:
                Scope scope3 = (Scope) obj;
                Parameters parameters3 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope3, "$this$single");
                Intrinsics.checkNotNullParameter(parameters3, "it");
                return new ManufacturerCache((ManufacturerDatabase) scope3.get(TypeQualifier.of(ManufacturerDatabase.class)));
            case 3:
                Scope scope4 = (Scope) obj;
                Parameters parameters4 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope4, "$this$single");
                Intrinsics.checkNotNullParameter(parameters4, "it");
                return new WifiScanObserver((Context) scope4.get(TypeQualifier.of(Context.class)), (WifiManager) scope4.get(TypeQualifier.of(WifiManager.class)));
            case 4:
                Scope scope5 = (Scope) obj;
                Parameters parameters5 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope5, "$this$single");
                Intrinsics.checkNotNullParameter(parameters5, "it");
                return new WifiScanCoordinator((WifiScanObserver) scope5.get(TypeQualifier.of(WifiScanObserver.class)), (ManufacturerDatabase) scope5.get(TypeQualifier.of(ManufacturerDatabase.class)), (PreferencesStore) scope5.get(TypeQualifier.of(PreferencesStore.class)));
            case 5:
                Scope scope6 = (Scope) obj;
                Parameters parameters6 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope6, "$this$single");
                // This is the only component built without any scope lookups, yet the scope and
                // parameters are still checked for null.
                Intrinsics.checkNotNullParameter(parameters6, "it");
                return new ConnectedNetworkAnalytics();
            case 6:
                Scope scope7 = (Scope) obj;
                Parameters parameters7 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope7, "$this$single");
                Intrinsics.checkNotNullParameter(parameters7, "it");
                return new NetworkStateMonitor((PreferencesStore) scope7.get(TypeQualifier.of(PreferencesStore.class)), (ConnectivityManager) scope7.get(TypeQualifier.of(ConnectivityManager.class)));
            case 7:
                Scope scope8 = (Scope) obj;
                Parameters parameters8 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope8, "$this$single");
                Intrinsics.checkNotNullParameter(parameters8, "it");
                return new WifiInfoProvider((WifiManager) scope8.get(TypeQualifier.of(WifiManager.class)), (ManufacturerDatabase) scope8.get(TypeQualifier.of(ManufacturerDatabase.class)), (PreferencesStore) scope8.get(TypeQualifier.of(PreferencesStore.class)));
            case 8:
                Scope scope9 = (Scope) obj;
                Parameters parameters9 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope9, "$this$single");
                Intrinsics.checkNotNullParameter(parameters9, "it");
                return new DeviceInfoRepository((ManufacturerDatabase) scope9.get(TypeQualifier.of(ManufacturerDatabase.class)), (PreferencesStore) scope9.get(TypeQualifier.of(PreferencesStore.class)));
            case 9:
                Scope scope10 = (Scope) obj;
                Parameters parameters10 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope10, "$this$single");
                Intrinsics.checkNotNullParameter(parameters10, "it");
                return new WifiScanner((WifiManager) scope10.get(TypeQualifier.of(WifiManager.class)), (WifiScanObserver) scope10.get(TypeQualifier.of(WifiScanObserver.class)), (PreferencesStore) scope10.get(TypeQualifier.of(PreferencesStore.class)));
            case 10:
                Scope scope11 = (Scope) obj;
                Parameters parameters11 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope11, "$this$single");
                // PreferencesStore is requested by ids 0, 1, 4, 6, 7, 8, 9 and 16, and
                // ManufacturerDatabase (id 11) by ids 1, 2, 4, 7 and 8. Both of them need only a
                // Context to be built.
                Intrinsics.checkNotNullParameter(parameters11, "it");
                return new PreferencesStore((Context) scope11.get(TypeQualifier.of(Context.class)));
            case 11:
                Scope scope12 = (Scope) obj;
                Parameters parameters12 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope12, "$this$single");
                Intrinsics.checkNotNullParameter(parameters12, "it");
                return new ManufacturerDatabase((Context) scope12.get(TypeQualifier.of(Context.class)));
            case 12:
                Scope scope13 = (Scope) obj;
                Parameters parameters13 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope13, "$this$single");
                Intrinsics.checkNotNullParameter(parameters13, "it");
                return new NetworkInfoProvider((Context) scope13.get(TypeQualifier.of(Context.class)), (ConnectivityManager) scope13.get(TypeQualifier.of(ConnectivityManager.class)));
            case 13:
                Scope scope14 = (Scope) obj;
                Parameters parameters14 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope14, "$this$single");
                Intrinsics.checkNotNullParameter(parameters14, "it");
                // Ids 13 to 15 get the Context from the scope through
                // FragmentTransactionHelper.contextOf and ask it for the service by class. A null
                // result becomes an IllegalStateException that names the service, so callers never
                // receive null from these branches.
                Object systemService = FragmentTransactionHelper.contextOf(scope14).getSystemService(ConnectivityManager.class);
                if (systemService != null) {
                    return (ConnectivityManager) systemService;
                }
                throw new IllegalStateException("ConnectivityManager not found");
            case 14:
                Scope scope15 = (Scope) obj;
                Parameters parameters15 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope15, "$this$single");
                Intrinsics.checkNotNullParameter(parameters15, "it");
                Object systemService2 = FragmentTransactionHelper.contextOf(scope15).getSystemService(WifiManager.class);
                if (systemService2 != null) {
                    return (WifiManager) systemService2;
                }
                throw new IllegalStateException("WifiManager not found");
            case 15:
                Scope scope16 = (Scope) obj;
                Parameters parameters16 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope16, "$this$single");
                Intrinsics.checkNotNullParameter(parameters16, "it");
                Object systemService3 = FragmentTransactionHelper.contextOf(scope16).getSystemService(LocationManager.class);
                if (systemService3 != null) {
                    return (LocationManager) systemService3;
                }
                throw new IllegalStateException("LocationManager not found");
            case 16:
                Scope scope17 = (Scope) obj;
                Parameters parameters17 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope17, "$this$single");
                Intrinsics.checkNotNullParameter(parameters17, "it");
                return new PingMonitor((WifiManager) scope17.get(TypeQualifier.of(WifiManager.class)), (PreferencesStore) scope17.get(TypeQualifier.of(PreferencesStore.class)));
            case 17:
                Scope scope18 = (Scope) obj;
                Parameters parameters18 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope18, "$this$single");
                Intrinsics.checkNotNullParameter(parameters18, "it");
                // Ids 17 and 18 each depend only on a ConnectivityManager resolved from the scope.
                return new IpLookupHandler((ConnectivityManager) scope18.get(TypeQualifier.of(ConnectivityManager.class)));
            case 18:
                Scope scope19 = (Scope) obj;
                Parameters parameters19 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope19, "$this$single");
                Intrinsics.checkNotNullParameter(parameters19, "it");
                return new ExternalIpChecker((ConnectivityManager) scope19.get(TypeQualifier.of(ConnectivityManager.class)));
            case 19:
                Scope scope20 = (Scope) obj;
                Parameters parameters20 = (Parameters) obj2;
                Intrinsics.checkNotNullParameter(scope20, "$this$single");
                Intrinsics.checkNotNullParameter(parameters20, "it");
                return new ScanViewModel((WifiManager) scope20.get(TypeQualifier.of(WifiManager.class)));
            case 20:
                // Joins context elements into a comma-separated string. An empty accumulator
                // yields just the element's text; otherwise ", " and the element are appended.
                // Folding A, B and C from "" therefore gives "A", then "A, B", then "A, B, C".
                String acc = (String) obj;
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                Intrinsics.checkNotNullParameter(acc, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                if (acc.length() == 0) {
                    return element.toString();
                }
                return acc + ", " + element;
            case 21:
                CoroutineContext acc2 = (CoroutineContext) obj;
                CoroutineContext.Element element2 = (CoroutineContext.Element) obj2;
                Intrinsics.checkNotNullParameter(acc2, "acc");
                Intrinsics.checkNotNullParameter(element2, "element");
                // Any element already in the accumulator with the same key is removed first, so
                // the new element replaces it instead of appearing twice.
                CoroutineContext minusKey = acc2.minusKey(element2.getKey());
                EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
                // If nothing else remains, the element alone is the result, with no
                // CombinedContext wrapper.
                if (minusKey == emptyCoroutineContext) {
                    return element2;
                }
                // keep the interceptor as the outermost element
                ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) minusKey.get(interceptorKey);
                // With no interceptor in the remainder, the new element and the remainder are
                // combined directly.
                if (continuationInterceptor == null) {
                    return new CombinedContext(element2, minusKey);
                }
                CoroutineContext minusKey2 = minusKey.minusKey(interceptorKey);
                if (minusKey2 == emptyCoroutineContext) {
                    return new CombinedContext(continuationInterceptor, element2);
                }
                return new CombinedContext(continuationInterceptor, new CombinedContext(element2, minusKey2));
            case 22:
                // Returns the boolean it was given and ignores the second argument.
                Boolean bool = (Boolean) obj;
                bool.booleanValue();
                return bool;
            case 23:
                CoroutineContext acc3 = (CoroutineContext) obj;
                CoroutineContext.Element context = (CoroutineContext.Element) obj2;
                // Ids 23 and 24 hand the whole merge to the accumulator's own plus, without the
                // key-replacement and interceptor steps written out in id 21.
                return acc3.plus(context);
            case 24:
                CoroutineContext context2 = (CoroutineContext) obj;
                CoroutineContext.Element context3 = (CoroutineContext.Element) obj2;
                return context2.plus(context3);
            case 25:
                // Increments a boxed counter and ignores the second argument; for example, 4
                // becomes 5.
                int intValue = ((Integer) obj).intValue();
                return Integer.valueOf(intValue + 1);
            case 26:
                KClass clazz = (KClass) obj;
                List types = (List) obj2;
                Intrinsics.checkNotNullParameter(clazz, "clazz");
                Intrinsics.checkNotNullParameter(types, "types");
                // Collects candidate types from the list using the shared typeComparator, then
                // searches them for a match to clazz. Matches are judged by a TypeMatcher built
                // from the original list and 0, and the search result, null included, is returned
                // unchanged.
                ArrayList collectTypes = TypeResolver.collectTypes(FragmentTransactionHelper.typeComparator, types, true);
                // Throws if the collection step returned null, so findMatching never sees a null
                // list.
                Intrinsics.checkNotNull(collectTypes);
                return TypeResolver.findMatching(clazz, collectTypes, new TypeMatcher(types, 0));
            case 27:
                KClass clazz2 = (KClass) obj;
                List types2 = (List) obj2;
                Intrinsics.checkNotNullParameter(clazz2, "clazz");
                Intrinsics.checkNotNullParameter(types2, "types");
                ArrayList collectTypes2 = TypeResolver.collectTypes(FragmentTransactionHelper.typeComparator, types2, true);
                Intrinsics.checkNotNull(collectTypes2);
                // Runs the same search as id 26 but passes 1 to TypeMatcher. A found match is
                // wrapped by ChartSettingsState.fromMatch, and a missing match returns null
                // instead of throwing.
                Matched findMatching = TypeResolver.findMatching(clazz2, collectTypes2, new TypeMatcher(types2, 1));
                if (findMatching != null) {
                    return ChartSettingsState.fromMatch(findMatching);
                }
                return null;
            default:
                // Counts ThreadContextElement entries during a fold; any other element returns the
                // accumulator untouched.
                CoroutineContext.Element element3 = (CoroutineContext.Element) obj2;
                if (element3 instanceof ThreadContextElement) {
                    Integer num = obj instanceof Integer ? (Integer) obj : null;
                    // A non-Integer accumulator, such as null or an element returned by an earlier
                    // step, counts as 1.
                    int intValue2 = num != null ? num.intValue() : 1;
                    // An accumulator of 0 returns the element itself instead of a count; otherwise
                    // the count rises by one. Tracing from 0 over two ThreadContextElements: the
                    // first step returns the first element, which then counts as 1, so the second
                    // step yields 2.
                    return intValue2 == 0 ? element3 : Integer.valueOf(intValue2 + 1);
                }
                return obj;
        }
    }
}

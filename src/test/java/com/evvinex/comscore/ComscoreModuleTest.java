/*
 * Tests the package and module under Robolectric, with a fresh context and module built for each
 * test. Some tests reach the real comScore Analytics. Others mock its static methods inside
 * try-with-resources, so the stubs last only for that block. The mock Promise records resolve and
 * reject calls for verification.
 */
package com.evvinex.comscore;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.comscore.Analytics;
import com.comscore.ClientConfiguration;
import com.comscore.Configuration;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComscoreModuleTest {

    /**
     * JUnit creates a new test instance per test method, so this mock and its call counts start
     * fresh each time.
     */
    private final Promise promise = mock(Promise.class);
    private ReactApplicationContext context;
    private ComscoreModule module;

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Takes the first module; the next test checks the package returns exactly one, named
        // Comscore.
        module = (ComscoreModule) new ComscorePackage().createNativeModules(context).get(0);
    }

    @Test
    public void registersOneModuleNamedComscoreAndNoViews() {
        assertEquals(1, new ComscorePackage().createNativeModules(context).size());
        assertEquals("Comscore", module.getName());
        assertTrue(new ComscorePackage().createViewManagers(context).isEmpty());
    }

    @Test
    public void initResolvesWithAnIdThroughTheRealPackages() {
        module.init(JavaOnlyMap.of("comScoreId", "1234", "comScoreAppName", "Demo"), promise);
        // Success is signalled by resolving with null.
        verify(promise).resolve(null);
    }

    @Test
    public void initRejectsAnEmptyIdWithoutTouchingAnalytics() {
        // With Analytics statically mocked, verifyNoInteractions proves the empty-id check returns
        // before any SDK call.
        try (MockedStatic<Analytics> analytics = mockStatic(Analytics.class)) {
            module.init(JavaOnlyMap.of("comScoreId", ""), promise);
            analytics.verifyNoInteractions();
        }
        ArgumentCaptor<Exception> error = ArgumentCaptor.forClass(Exception.class);
        verify(promise).reject(error.capture());
        assertEquals("comScoreId id is empty", error.getValue().getMessage());
    }

    @Test
    public void foregroundCallsResolveOrRejectWithTheException() {
        module.onEnterForeground(promise);
        module.onExitForeground(promise);
        // Unmocked, both calls reach the real SDK and each resolves null, giving two resolves.
        verify(promise, times(2)).resolve(null);

        RuntimeException failure = new RuntimeException("failure");
        // Both notify methods throw the same instance, so two rejections with that exact object
        // show it is passed through unchanged.
        try (MockedStatic<Analytics> analytics = mockStatic(Analytics.class)) {
            analytics.when(Analytics::notifyEnterForeground).thenThrow(failure);
            analytics.when(Analytics::notifyExitForeground).thenThrow(failure);
            module.onEnterForeground(promise);
            module.onExitForeground(promise);
        }
        verify(promise, times(2)).reject(failure);
    }

    @Test
    public void initHandsOnlyStringLabelsAGivenAppNameAndTheContextToComscore() {
        // Five value kinds: number, boolean, nested map and null are expected to be dropped,
        // leaving only ns_site to demo.
        JavaOnlyMap labels = JavaOnlyMap.of("ns_site", "demo", "count", 3, "flag", true,
                "nested", new JavaOnlyMap(), "none", null);
        Configuration configuration = mock(Configuration.class);
        ArgumentCaptor<ClientConfiguration> client = ArgumentCaptor.forClass(ClientConfiguration.class);
        try (MockedStatic<Analytics> analytics = mockStatic(Analytics.class)) {
            // Returning a mock configuration lets addClient and setApplicationName be captured.
            analytics.when(Analytics::getConfiguration).thenReturn(configuration);

            module.init(JavaOnlyMap.of("comScoreId", "1234", "comScoreAppName", "Demo",
                    "persistentLabels", labels), promise);
            verify(configuration).addClient(client.capture());
            assertEquals(Map.of("ns_site", "demo"), client.getValue().getPersistentLabels());
            verify(configuration).setApplicationName("Demo");
            // Start must receive the very context built in setUp.
            analytics.verify(() -> Analytics.start(context));

            // Second init with an empty app name and no labels: addClient reaches two calls and
            // the latest client has no labels. Default times(1) on setApplicationName(any()) shows
            // the empty name was never set, leaving only the earlier "Demo" call.
            module.init(JavaOnlyMap.of("comScoreId", "1234", "comScoreAppName", ""), promise);
            verify(configuration, times(2)).addClient(client.capture());
            assertEquals(Map.of(), client.getValue().getPersistentLabels());
            verify(configuration).setApplicationName(any());
        }
    }
}

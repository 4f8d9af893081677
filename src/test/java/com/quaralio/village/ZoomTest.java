/*
 * Tests for ZoomController and its two mixin handlers, which are reached by reflection and given
 * hand-made callback objects. Each update moves the current zoom half the way toward the target
 * (zoomLevel while the key is down, 1 after release), and interpolatedZoom blends the previous and
 * current values by the given fraction. Scrolling scales the target, clamped to 2 through 12, only
 * while no screen is open.
 */
package com.quaralio.village;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaralio.mod.client.mixin.GorusAlaniMixin;
import com.quaralio.mod.client.mixin.TekerlekMixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import host.Host;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** C ile yakınlaştırma; iki mixin işleyicisi doğrudan çağrılır (host mixin dokumaz). */
class ZoomTest {

    @AfterEach
    void reset() throws Exception {
        // The controller's fields are static and shared by all tests, so each test ends with the
        // key up, target 4 and zoom 1, settled by one update.
        ZoomController.zoomKey.release();
        set("zoomLevel", 4.0);
        set("currentZoom", 1.0);
        set("previousZoom", 1.0);
        ZoomController.update(Host.client());
    }

    private static void set(String name, double value) throws Exception {
        Field f = ZoomController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Görüş açısı işleyicisi: 70 → 70 / yakınlık (useZoom açıkken). */
    private static float fov(float vanilla, boolean useZoom) throws Exception {
        Method m = GorusAlaniMixin.class.getDeclaredMethod("quaralio$yakinlastir",
                class_4184.class, float.class, boolean.class, CallbackInfoReturnable.class);
        m.setAccessible(true);
        // The return value starts as vanilla; the handler can replace it only because the info is
        // cancellable.
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("method_3196", true, vanilla);
        m.invoke(new GorusAlaniMixin() { }, new class_4184(), 1f, useZoom, cir);
        return cir.getReturnValue();
    }

    /** Tekerlek işleyicisi: kaydırma tüketildiyse true. */
    private static boolean wheel(double vertical) throws Exception {
        Method m = TekerlekMixin.class.getDeclaredMethod("quaralio$tekerlek",
                long.class, double.class, double.class, CallbackInfo.class);
        m.setAccessible(true);
        CallbackInfo ci = new CallbackInfo("method_1598", true);
        m.invoke(new TekerlekMixin() { }, 0L, 0.0, vertical, ci);
        return ci.isCancelled();
    }

    @Test
    void holdingCZoomsInWithSmoothCameraAndLettingGoRestoresIt() throws Exception {
        class_310 client = TestHost.startClient("blok-dizme");
        assertFalse(client.field_1690.field_1914);
        Host.console("C 20");
        TestHost.clientTick(3);
        // 1 → 2.5 → 3.25 → 3.625
        assertEquals(3.625f, ZoomController.interpolatedZoom(1f));
        // Halfway between the previous 3.25 and the current 3.625: 3.25 + 0.375 × 0.5 = 3.4375.
        assertEquals(3.4375f, ZoomController.interpolatedZoom(0.5f));
        assertTrue(client.field_1690.field_1914);
        // The field of view is divided by the zoom, 70 / 3.625 ≈ 19.31, and passes through
        // untouched when useZoom is false.
        assertEquals(70f / 3.625f, fov(70f, true), 1e-4);
        assertEquals(70f, fov(70f, false));
        // With C down, one scroll up is consumed; ten ticks later the zoom has settled on 5
        // instead of 4.
        assertTrue(wheel(1));
        TestHost.clientTick(10);
        assertEquals(5f, ZoomController.interpolatedZoom(1f));
        // Tuş bırakıldı: yakınlık 1'e iner, yumuşak kamera kapanır; tekerlek yine hotbar'ındır.
        TestHost.clientTick(17);
        assertEquals(1f, ZoomController.interpolatedZoom(1f));
        assertFalse(client.field_1690.field_1914);
        assertEquals(70f, fov(70f, true));
        assertFalse(wheel(1));
    }

    @Test
    void scrollMultipliesWithinTwoToTwelveAndOnlyWithoutAScreen() throws Exception {
        TestHost.root();
        net.minecraft.class_437 screen = Host.client().field_1755;
        Host.client().field_1755 = null;
        ZoomController.zoomKey.press();
        assertFalse(wheel(0));
        for (int i = 0; i < 20; i++) wheel(1);
        ZoomController.update(Host.client());
        // Twenty notches clamp the target at 12, and one update moves halfway from 1: 1 + 11 × 0.5
        // = 6.5.
        assertEquals(1 + (12 - 1) * 0.5, ZoomController.interpolatedZoom(1f), 1e-6);
        // Twenty notches down clamp the target at 2, and twenty updates bring the zoom there.
        for (int i = 0; i < 20; i++) wheel(-1);
        for (int i = 0; i < 20; i++) ZoomController.update(Host.client());
        assertEquals(2f, ZoomController.interpolatedZoom(1f));
        // Açık bir ekran yakınlaştırmayı kapatır: kaydırma ekrana kalır.
        Host.client().field_1755 = new net.minecraft.class_433(true);
        assertFalse(wheel(1));
        Host.client().field_1755 = screen;
    }

    @Test
    void smoothCameraThePlayerAlreadyHadStaysOn() throws Exception {
        TestHost.root();
        class_310 client = Host.client();
        net.minecraft.class_437 screen = client.field_1755;
        client.field_1755 = null;
        // The flag is on before zooming, so a press and release must leave it on; it is cleared
        // again for later tests.
        client.field_1690.field_1914 = true;
        ZoomController.zoomKey.press();
        ZoomController.update(client);
        ZoomController.zoomKey.release();
        ZoomController.update(client);
        assertTrue(client.field_1690.field_1914);
        client.field_1690.field_1914 = false;
        client.field_1755 = screen;
    }
}

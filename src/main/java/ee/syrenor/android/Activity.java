/*
 * Hosts a single WebViewFragment in the content container and routes back presses into its
 * WebView. onCreate installs a splash screen chosen by SDK level. If the container is still empty,
 * it then builds the fragment's argument Bundle from key/value pairs and adds the fragment through
 * a transaction. onBackPressed looks the fragment up in the same container and lets the WebView
 * step back through its history, falling to u_3.b() only when it cannot.
 */
package ee.syrenor.android;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import collections.Lists;

import compat.CompatActivity;

import ee.syrenor.R;

import java.io.Serializable;
import java.util.Objects;

import regex.UrlPattern;

import splash.Api31SplashScreen;
import splash.LegacySplashScreen;

import tuples.ValuePair;

import webui.WebViewFragment;

public final class Activity extends CompatActivity {
    @Override
    public void onBackPressed() {
        final Fragment fragment = n()
                .E(android.R.id.content);

        boolean actionTaken = false;

        if (fragment instanceof WebViewFragment) {
            final View fragmentView = ((WebViewFragment) fragment).R;
            // When R is null the WebView lookup is skipped, and the press falls through to
            // u_3.b().
            final WebView webView = fragmentView == null ? null : (WebView) fragmentView.findViewById(R.id.webView);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                actionTaken = true;
            }
        }

        if (!actionTaken) {
            u_3.b();
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // SDK 31 and above gets Api31SplashScreen and anything older gets LegacySplashScreen;
        // install runs before super.onCreate.
        final var splashScreen = Build.VERSION.SDK_INT >= 31
                ? new Api31SplashScreen(this)
                : new LegacySplashScreen(this);

        splashScreen.install();

        super.onCreate(bundle);

        final var whitelist = Lists.listOf(new UrlPattern[]{
                new UrlPattern("^https://(\\w[\\w.-]*\\w\\.)?brand\\.example(.*)$"),
                new UrlPattern("^https://(\\w[\\w.-]*\\w\\.)?brand-kids\\.example(.*)$"),
        });

        // A recreated activity whose fragment was restored already has one in the container, so
        // this check keeps a second WebViewFragment from being added.
        if (n().E(android.R.id.content) == null) {
            FragmentManager fm = n();
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
            Fragment fragment = new WebViewFragment();

            // These are the same keys WebViewViewModel reads: initialUrl, whitelist and
            // httpAuthCredentials.
            final ValuePair[] arguments = {
                    new ValuePair<>("initialUrl", "https://brand.example"),
                    new ValuePair<>("whitelist", whitelist),
                    new ValuePair<>("httpAuthCredentials", null)};
            final Bundle args = new Bundle(3);
            // Each argument goes into the bundle by its runtime type
            for (final ValuePair argument : arguments) {
                final String key = (String) argument.first;
                final Object value = argument.second;
                if (value == null) {
                    // A null value is stored through putString, so the key is still present with a
                    // null value whatever type it was meant to have.
                    args.putString(key, null);
                } else if (value instanceof Boolean) {
                    args.putBoolean(key, (Boolean) value);
                } else if (value instanceof Byte) {
                    args.putByte(key, ((Number) value).byteValue());
                } else if (value instanceof Character) {
                    args.putChar(key, (Character) value);
                } else if (value instanceof Double) {
                    args.putDouble(key, ((Number) value).doubleValue());
                } else if (value instanceof Float) {
                    args.putFloat(key, ((Number) value).floatValue());
                } else if (value instanceof Integer) {
                    args.putInt(key, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    args.putLong(key, ((Number) value).longValue());
                } else if (value instanceof Short) {
                    args.putShort(key, ((Number) value).shortValue());
                } else if (value instanceof Bundle) {
                    args.putBundle(key, (Bundle) value);
                } else if (value instanceof CharSequence) {
                    args.putCharSequence(key, (CharSequence) value);
                } else if (value instanceof Parcelable) {
                    args.putParcelable(key, (Parcelable) value);
                } else if (value instanceof boolean[]) {
                    args.putBooleanArray(key, (boolean[]) value);
                } else if (value instanceof byte[]) {
                    args.putByteArray(key, (byte[]) value);
                } else if (value instanceof char[]) {
                    args.putCharArray(key, (char[]) value);
                } else if (value instanceof double[]) {
                    args.putDoubleArray(key, (double[]) value);
                } else if (value instanceof float[]) {
                    args.putFloatArray(key, (float[]) value);
                } else if (value instanceof int[]) {
                    args.putIntArray(key, (int[]) value);
                } else if (value instanceof long[]) {
                    args.putLongArray(key, (long[]) value);
                } else if (value instanceof short[]) {
                    args.putShortArray(key, (short[]) value);
                } else if (value instanceof Object[]) {
                    final Class<?> componentType = value.getClass().getComponentType();
                    Objects.requireNonNull(componentType);
                    if (Parcelable.class.isAssignableFrom(componentType)) {
                        args.putParcelableArray(key, (Parcelable[]) value);
                    } else if (String.class.isAssignableFrom(componentType)) {
                        args.putStringArray(key, (String[]) value);
                    } else if (CharSequence.class.isAssignableFrom(componentType)) {
                        args.putCharSequenceArray(key, (CharSequence[]) value);
                    } else if (Serializable.class.isAssignableFrom(componentType)) {
                        args.putSerializable(key, (Serializable) value);
                    } else {
                        final String canonicalName = componentType.getCanonicalName();
                        throw new IllegalArgumentException("Illegal value array type " + canonicalName + " for key \""
                                + key + "\"");
                    }
                } else if (value instanceof Serializable) {
                    args.putSerializable(key, (Serializable) value);
                } else if (value instanceof IBinder) {
                    args.putBinder(key, (IBinder) value);
                } else if (value instanceof Size) {
                    args.putSize(key, (Size) value);
                } else if (value instanceof SizeF) {
                    args.putSizeF(key, (SizeF) value);
                } else {
                    final String canonicalName = value.getClass().getCanonicalName();
                    throw new IllegalArgumentException("Illegal value type " + canonicalName + " for key \"" + key
                            + "\"");
                }
            }
            fragment.Q(args);
            transaction.e(android.R.id.content, fragment, null, 1);

            transaction.d(false);
        }
    }
}

/*
 * Static helpers that read or adapt newer platform APIs: building an identity credential from a
 * Bundle, copying EncoderProfiles into data objects, reading dynamic-range and ten-bit profiles
 * from camera characteristics, collecting direct-playback audio encodings and the preferred audio
 * device, and a few accessibility, shortcut and media-picker calls. The methods share no state and
 * can be called in any order; several choose between an API-level path and a fallback.
 */
package app.camera.compat;

import metadata.CameraCharacteristicsHolder;

import android.content.pm.ShortcutInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioProfile;
import android.media.EncoderProfiles;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.view.accessibility.AccessibilityNodeInfo;

import audiocaps.EncodingProfile;
import audiocaps.OutputCapabilities;

import camera.CameraProperties;

import app.camera.pipeline.ProxyAdapter;

import app.platform.util.DispatchAdapter;

import common.IntLists;

import core.DynamicRangeSpec;

import identity.CredentialParseException;
import identity.IdTokenCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import impl.AudioProfileData;
import impl.EncoderProfilesData;
import impl.EncoderProfilesFactory;
import impl.VideoProfileData;

import media.PlaybackAttributes;
import media.TextConcat;

import collect.ArrayFrozenList;
import collect.FrozenListBuilder;

import mediautil.AudioUtil;

import profiles.DynamicRangeTable;

import ranges.FallbackRanges;
import ranges.PlatformRanges;

import results.ResultParcel;

public abstract class DeviceCompat {

    /**
     * Gets the google id credential from the bundle.
     */
    public static IdTokenCredential getGoogleIdCredential(Bundle bundle) {
        try {
            // A null bundle fails here with NullPointerException; this is outside the inner try,
            // so it is rethrown unwrapped rather than as CredentialParseException.
            bundle.getClass();
            try {
                String id = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID");
                String idToken = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN");
                String displayName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME");
                String familyName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME");
                String givenName = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME");
                // API 33 and above use the typed getParcelable overload; older levels use the
                // untyped one and cast the result.
                Uri profilePictureUri = Build.VERSION.SDK_INT >= 33
                        ? bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI",
                        Uri.class)
                        : (Uri) bundle.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI");
                String phoneNumber = bundle.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER");
                // Only the id and token are required: a missing one throws inside the inner try
                // and surfaces as CredentialParseException, while the other fields may be null.
                return new IdTokenCredential(Objects.requireNonNull(id), Objects.requireNonNull(idToken),
                        displayName, familyName, givenName, profilePictureUri, phoneNumber);
            } catch (Exception e) {
                throw new CredentialParseException(e);
            }
        } catch (Throwable thrown) {
            // Rethrows unchanged, including the CredentialParseException from above, without
            // declaring a checked exception.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Copies every audio profile and then every video profile field by field into data objects,
     * keeping platform order, and passes both lists with the default duration and recommended file
     * format to the factory.
     */
    public static EncoderProfilesData convertEncoderProfiles(EncoderProfiles encoderProfiles) {
        int defaultDurationSeconds = encoderProfiles.getDefaultDurationSeconds();
        int recommendedFileFormat = encoderProfiles.getRecommendedFileFormat();
        List audioProfiles = encoderProfiles.getAudioProfiles();
        ArrayList audioProfileList = new ArrayList();
        Iterator it = audioProfiles.iterator();
        while (it.hasNext()) {
            EncoderProfiles.AudioProfile audioProfile = (EncoderProfiles.AudioProfile) it.next();
            int codec = audioProfile.getCodec();
            String mediaType = audioProfile.getMediaType();
            int bitrate = audioProfile.getBitrate();
            int sampleRate = audioProfile.getSampleRate();
            int channels = audioProfile.getChannels();
            int profile = audioProfile.getProfile();
            audioProfileList.add(new AudioProfileData(codec, mediaType, bitrate, sampleRate, channels, profile));
        }
        List videoProfiles = encoderProfiles.getVideoProfiles();
        ArrayList videoProfileList = new ArrayList();
        Iterator it2 = videoProfiles.iterator();
        while (it2.hasNext()) {
            EncoderProfiles.VideoProfile videoProfile = (EncoderProfiles.VideoProfile) it2.next();
            int codec = videoProfile.getCodec();
            String mediaType = videoProfile.getMediaType();
            int bitrate = videoProfile.getBitrate();
            int frameRate = videoProfile.getFrameRate();
            int width = videoProfile.getWidth();
            int height = videoProfile.getHeight();
            int profile = videoProfile.getProfile();
            int bitDepth = videoProfile.getBitDepth();
            int chromaSubsampling = videoProfile.getChromaSubsampling();
            int hdrFormat = videoProfile.getHdrFormat();
            videoProfileList.add(new VideoProfileData(codec, mediaType, bitrate, frameRate, width, height, profile, bitDepth,
                    chromaSubsampling, hdrFormat));
        }
        return EncoderProfilesFactory.create(defaultDurationSeconds, recommendedFileFormat, audioProfileList, videoProfileList);
    }

    /**
     * On API 33 and above, a present profiles characteristic is wrapped as PlatformRanges; below
     * 33, or when the characteristic is absent, the shared FallbackRanges instance is returned.
     */
    public static ProxyAdapter getDynamicRangeProfiles(CameraCharacteristicsHolder cameraProperties) {
        ProxyAdapter proxyAdapter;
        // Null properties fail here with NullPointerException before any read.
        cameraProperties.getClass();
        proxyAdapter = null;
        if (Build.VERSION.SDK_INT >= 33) {
            DynamicRangeProfiles dynamicRangeProfiles;
            CameraCharacteristics.Key<DynamicRangeProfiles> key =
                    CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES;
            key.getClass();
            CameraProperties properties = (CameraProperties) cameraProperties;
            dynamicRangeProfiles = (DynamicRangeProfiles) properties.get(key);
            if (dynamicRangeProfiles != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    String message = TextConcat.concat(Build.VERSION.SDK_INT,
                            "DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher. is not supported on API ",
                            " (requires API 33)");
                    DispatchAdapter.throwIllegalState(message);
                    return null;
                }
                proxyAdapter = new ProxyAdapter(new PlatformRanges(dynamicRangeProfiles));
            }
        }
        if (proxyAdapter == null) {
            proxyAdapter = FallbackRanges.INSTANCE;
        }
        return proxyAdapter;
    }

    /**
     * Builds a map from encoding to the set of channel masks the device can play directly for
     * these attributes, then emits one EncodingProfile per encoding. Profiles using IEC 61937
     * encapsulation are skipped, as are encodings that are neither PCM nor listed in
     * OutputCapabilities.ENCODINGS.
     */
    public static OutputCapabilities getDirectAudioProfiles(AudioManager audioManager, PlaybackAttributes audioAttributesCompat) {
        List<AudioProfile> directProfilesForAttributes =
                audioManager.getDirectProfilesForAttributes(audioAttributesCompat.getAudioAttributes());
        HashMap channelMasksByEncoding = new HashMap();
        // 16-bit PCM with stereo output is always included.
        Integer pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
        List stereoMasks = IntLists.asList(AudioFormat.CHANNEL_OUT_STEREO);
        // Seeded before the loop, so a device reporting no direct profiles still yields this one
        // entry, and a reported 16-bit PCM profile adds its masks to stereo.
        channelMasksByEncoding.put(pcmEncoding, new HashSet<>(stereoMasks));
        int i = 0;
        while (i < directProfilesForAttributes.size()) {
            AudioProfile audioProfile = directProfilesForAttributes.get(i);
            if (audioProfile.getEncapsulationType()
                    != AudioProfile.AUDIO_ENCAPSULATION_TYPE_IEC61937) {
                int encoding = audioProfile.getFormat();
                if (AudioUtil.isPcmEncoding(encoding)
                        || OutputCapabilities.ENCODINGS.containsKey(encoding)) {
                    // Repeated encodings merge: masks {A} and then {B} for one encoding end as one
                    // entry holding {A, B}, and duplicate masks collapse in the set.
                    if (channelMasksByEncoding.containsKey(encoding)) {
                        Set channelMasks = (Set) channelMasksByEncoding.get(encoding);
                        channelMasks.getClass();
                        channelMasks.addAll(IntLists.asList(audioProfile.getChannelMasks()));
                    } else {
                        Integer encodingKey = encoding;
                        List channelMasks = IntLists.asList(audioProfile.getChannelMasks());
                        channelMasksByEncoding.put(encodingKey, new HashSet<>(channelMasks));
                    }
                }
            }
            i++;
        }
        // Entries come out in HashMap iteration order, not in the order the platform reported
        // them.
        FrozenListBuilder builder = new FrozenListBuilder();
        Iterator it = channelMasksByEncoding.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int encoding = ((Integer) entry.getKey()).intValue();
            Set channelMasks = (Set) entry.getValue();
            builder.add(new EncodingProfile(encoding, channelMasks));
        }
        ArrayFrozenList profiles = builder.build();
        return new OutputCapabilities(profiles);
    }

    /**
     * Returns the first device the platform lists for the attributes, or null when the list is
     * empty.
     */
    public static AudioDeviceInfo getPreferredAudioDevice(AudioManager audioManager,
            PlaybackAttributes audioAttributes) {
        audioManager.getClass();
        List<AudioDeviceInfo> audioDevicesForAttributes =
                audioManager.getAudioDevicesForAttributes(audioAttributes.getAudioAttributes());
        if (audioDevicesForAttributes.isEmpty()) {
            return null;
        }
        return audioDevicesForAttributes.get(0);
    }

    /**
     * Uses the same test as photo-picker availability: API 33, or API 30 with R extension version
     * 2 or higher; otherwise Integer.MAX_VALUE is returned.
     */
    public static int getPickImagesMaxLimit() {
        if (Build.VERSION.SDK_INT >= 33
                || (Build.VERSION.SDK_INT >= 30
                && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
            return MediaStore.getPickImagesMaxLimit();
        } else {
            return Integer.MAX_VALUE;
        }
    }

    public static Object getParcelableValue(Bundle bundle, String key) {
        // Uses the typed getParcelable overload, which exists from API 33, reading the value as
        // ResultParcel.
        return bundle.getParcelable(key, ResultParcel.class);
    }

    /**
     * Reads the recommended ten-bit profile and maps it through DynamicRangeTable.BY_PROFILE; an
     * absent characteristic gives null.
     */
    public static DynamicRangeSpec getTenBitDynamicRangeProfile(
            CameraCharacteristicsHolder cameraProperties) {
        cameraProperties.getClass();
        CameraCharacteristics.Key<Long> key =
                CameraCharacteristics.REQUEST_RECOMMENDED_TEN_BIT_DYNAMIC_RANGE_PROFILE;
        key.getClass();
        CameraProperties properties = (CameraProperties) cameraProperties;
        Long profile = (Long) properties.get(key);
        if (profile != null) {
            return (DynamicRangeSpec) DynamicRangeTable.BY_PROFILE.get(profile);
        } else {
            return null;
        }
    }

    public static String getUniqueId(AccessibilityNodeInfo info) {
        return info.getUniqueId();
    }

    public static boolean isTextSelectable(AccessibilityNodeInfo info) {
        return info.isTextSelectable();
    }

    public static void excludeFromSurfaces(ShortcutInfo.Builder builder) {
        // Hides the shortcut from the launcher surface only.
        builder.setExcludedFromSurfaces(ShortcutInfo.SURFACE_LAUNCHER);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to a type parameter is unchecked, so the original throwable is thrown as is;
        // the RuntimeException return type only lets callers write throw at the call site.
        throw (T) thrown;
    }
}

/*
 * Adapts one stored delegate object to many unrelated callback and provider interfaces. Each
 * constructor fixes the delegate's runtime type, and each method casts it back to the type it
 * needs, so an instance only supports the methods that match how it was built and throws
 * ClassCastException for the rest. The image path takes an encode request and does one of two
 * things: it encodes a YUV_420_888 frame to JPEG with freshly parsed Exif, or it copies JPEG bytes
 * through, trimming leading bytes when a JPEG metadata quirk is present. processImageRequest
 * closes the source image on every path. Two EBML handlers feed an MKV extractor: one reads binary
 * elements, including blocks decoded through a blockState machine, and the other stores or
 * validates integer elements. The remaining methods read ResponseDetails fields into detail
 * objects, build audio attributes, run a binder transaction, forward menu events and handle
 * encoder input buffers.
 */
package app.camera.pipeline;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.os.Handler;
import android.os.Parcel;
import android.util.Size;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.fragment.app.e1_2;
import androidx.media.AudioAttributesImpl;
import androidx.media.AudioAttributesImplApi21;

import com.google.android.gms.tasks.TaskCompletionSource;

import gmsclient.RemoteBinder;
import gmsclient.RemoteClient;

import scan.Checks;
import scan.ResponseDetails;
import scan.VersionInfo;
import scan.ClassInfo;
import scan.Wrapper;
import scan.ColorStats;
import scan.UrlInfo;
import scan.KeyValue;
import scan.ExtendedInfo;
import scan.Token;
import scan.Link;
import scan.Metadata;
import scan.Address;
import scan.Location;

import jpeg.JpegEncoder;

import camera.ImageException;
import camera.ImageProxy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import widget.CameraInfoData;
import widget.ImageSpec;
import widget.MenuHost;
import widget.ProcessingHook;

import cameraimpl.CaptureResultInfo;
import cameraimpl.QuirkSet;

import audio.AudioRendererHost;
import audio.DispatchTask;
import audioevent.EventDispatcher;

import binder.BaseProxy;
import callback.ChainedCallback;
import client.ServiceClient;
import concurrent.ListenableFuture;
import cues.ResultMapper;
import data.DataHandle;
import details.LabeledLines;
import details.LocationDetails;
import details.MediaItem;
import details.NumberEntry;
import details.RecordDetails;
import encoding.JpegEncodeException;
import errors.Errors;
import exif.ExifData;
import exif.TransformUtil;
import exifreader.ExifParser;
import extractor.InputReader;
import extractor.TrackCryptoData;
import app.credentials.RawResourceFetcher;
import futures.FrameProvider;
import futures.FutureUtils;
import futures.ListResultFuture;
import futures.SessionProvider;
import holder.DetailsBundle;
import app.camera2.DispatchHolder;
import link.LinkDetails;
import logging.Logger;
import mapping.Mapper;
import mediautil.Assert;
import mediautil.ByteScanner;
import menu.ActionMenuItem;
import menu.MenuListener;
import menu.MenuPresenterBase;
import menu.SubMenuGroup;
import menu.ValueListener;
import menuhost.MenuProviderEntry;
import mkv.MkvExtractor;
import mkv.MkvTrack;
import mkv.VarintReader;
import packet.ImagePacket;
import packet.SimpleImagePacket;
import app.media.permission.PermissionListener;
import processing.EncodeRequest;
import provider.DetailsProvider;
import request.ParcelableData;
import session.ResultCallback;
import sink.Sink;
import source.Source;
import taskbridge.BinderProxy;
import taskbridge.ResultSink;
import token.TokenFactory;
import token.TokenRequest;
import tokenimpl.SimpleTokenRequest;
import tokensource.TokenSource;
import toolbar.ToolbarMenuCallback;
import url.UrlBuilder;

public class ProxyAdapter implements
        SessionProvider,
        PermissionListener,
        MenuListener,    ProcessingHook,
        ValueListener,     TokenFactory,
        ResultMapper,
        FrameProvider,
        CallbackToFutureAdapter.Resolver,
        DetailsProvider,
         com.google.android.gms.common.api.internal.l_2,  ResultCallback {

    /**
     * Holds whatever the chosen constructor stored: a UUID, map, audio builder, list, fetcher,
     * token source, parcelable, quirk, nested ProxyAdapter, or any object passed to the generic
     * constructor. Every interface method casts it without checking its type.
     */
    public final Object delegate;

    /**
     * Only the first UUID becomes the delegate; the scheme type, data bytes and UUID array are not
     * kept anywhere.
     */
    public ProxyAdapter(UUID uuid, int schemeType, byte[] data, UUID[] uuids) {
        delegate = uuid;
    }

    public ProxyAdapter(Object delegate) {
        this.delegate = delegate;
    }
    /**
     * Value 23 stores a HashMap. Any other value stores an AudioAttributes.Builder, which is the
     * shape createAudioAttributes, setAudioUsage and setUsageCompat require. The second HashMap
     * created in the 23 branch is not stored.
     */
    public ProxyAdapter(int one2one) {
        switch (one2one) {
            case 23:
                delegate = new HashMap<String, Object>();
                new HashMap<String, Object>();
                break;
            default:
                delegate = new AudioAttributes.Builder();
        }
    }

    public ProxyAdapter(ArrayList arrayList) {
        super();

        // The unmodifiable view still reflects later changes made to the passed ArrayList;
        // getListForPosition hands this view out for non-negative positions.
        this.delegate = Collections.unmodifiableList(arrayList);
    }

    public ProxyAdapter(Context context) {
        super();

        // The fetcher is built here from the context and becomes the delegate; none of the
        // interface methods in this class cast to it.
        RawResourceFetcher rawResourceFetcher = new RawResourceFetcher(context,  2);
        delegate = rawResourceFetcher;
    }

    public ProxyAdapter(TokenSource tokenSource) {
        super();

        // createTokenRequest opens this source once per call.
        this.delegate = tokenSource;
    }

    public ProxyAdapter(ResultSink resultSink, ParcelableData mapRequest) {
        // The result sink is not stored; only the request is kept, and accept writes it into the
        // outgoing binder parcel.
        this.delegate = mapRequest;
    }

    /**
     * Produces the two-level shape buildRawImage expects. Kind 24 stores the quirk lookup result
     * directly, while any other kind wraps a nested adapter built with 24. As a result, only an
     * outer instance, built with a kind other than 24, can serve buildRawImage, whose
     * delegate.delegate is the quirk.
     */
    public ProxyAdapter(QuirkSet quirks, int kind) {
        switch (kind) {
            case 24:
                // The stored value may be null; buildRawImage treats null as the quirk being
                // absent and copies the plane unchanged.
                delegate = (IncorrectJpegMetadataQuirk) quirks.get(IncorrectJpegMetadataQuirk.class);
                break;

            default:
                delegate = new ProxyAdapter(quirks, 24);
        }
    }

    /**
     * Encodes only the crop region of the YUV image at the request's JPEG quality and the packet's
     * rotation, then parses Exif from the encoded bytes. The returned packet is expressed in the
     * cropped image's coordinates. Example: crop (100, 50, 740, 530) gives size 640x480, cropRect
     * (0, 0, 640, 480) and a transform shifted by (-100, -50). The source image is not closed
     * here; processImageRequest does that.
     */
    public static SimpleImagePacket convertYuvToJpeg(EncodeRequest request) throws ImageException {
        ImagePacket packet = request.packet;
        ImageProxy yuvImageProxy = (ImageProxy) packet.getData();
        Rect rect = packet.getCropRect();

        byte[] byteArray;
        try {
            byteArray = JpegEncoder.yuvToJpeg(yuvImageProxy, rect, request.jpegQuality, packet.getRotationDegrees());
        } catch (JpegEncodeException e) {
            // Encoder failures surface as ImageException code 1, while the Exif extraction failure
            // below uses code 0, so callers can tell the two stages apart.
            throw new ImageException(
                    1,
                    "Failed to encode the image to JPEG.",
                    e);
        }
        ExifData exif;
        try {
            ByteArrayInputStream imageInputStream = new ByteArrayInputStream(byteArray);
            // Exif is read back from the freshly encoded bytes rather than copied from the packet,
            // so it describes the JPEG actually produced.
            exif = new ExifData(new ExifParser(imageInputStream));
        } catch (IOException e) {
            throw new ImageException(0, "Failed to extract Exif from YUV-generated JPEG", e);
        }
        Size size = new Size(rect.width(), rect.height());
        // The crop now covers the whole output, because the encoded JPEG already contains only the
        // cropped pixels.
        Rect cropRect = new Rect(0, 0, rect.width(), rect.height());
        int rotationDegrees = packet.getRotationDegrees();
        Matrix transform = packet.getTransform();
        RectF normalizedRect = TransformUtil.NORMALIZED_RECT;
        // The JPEG holds only the cropped region, so the transform is shifted by the crop origin.
        Matrix croppedTransform = new Matrix(transform);
        // With crop left 100 and top 50, a source point that mapped to (100, 50) now maps to (0,
        // 0) in the JPEG.
        croppedTransform.postTranslate(-rect.left, -rect.top);
        CaptureResultInfo captureResult = packet.getCaptureResult();
        return new SimpleImagePacket(
                byteArray,
                exif,
                ImageFormat.JPEG,
                size,
                cropRect,
                rotationDegrees,
                croppedTransform,
                captureResult);
    }

    /**
     * No-op; the three lists are ignored.
     */
    @Override
    public void onResult(List list, List list2, List list3) {
    }

    /**
     * No-op.
     */
    @Override
    public void onIntEvent(int i2) {
    }

    /**
     * No-op.
     */
    @Override
    public void onFloatEvent(int i2, float f) {
    }

    /**
     * Requires a ResponseDetails delegate. It returns null when no version info is present;
     * otherwise it builds a DispatchHolder from its label, kind and value with the fixed argument
     * 10.
     */
    @Override
    public DispatchHolder getSessionConfig() {
        VersionInfo versionInfo = ((ResponseDetails) this.delegate).versionInfo;
        if (versionInfo != null) {
            String label = versionInfo.label;
            String value = versionInfo.value;
            return new DispatchHolder(label, versionInfo.kind, 10, value);
        }
        return null;
    }

    /**
     * Dispatches on the packet's image format. YUV_420_888 is re-encoded, JPEG and JPEG_R are
     * copied through, and anything else raises IllegalArgumentException. The finally block closes
     * the image proxy on every path, including failures, so neither the caller nor the returned
     * packet may touch that image afterwards; the result carries its own byte array.
     */
    public Object processImageRequest(Object obj) throws Exception {
        SimpleImagePacket result;
        EncodeRequest request = (EncodeRequest) obj;
        ImagePacket packet = request.packet;
        try {
            int format = packet.getFormat();
            if (format == ImageFormat.YUV_420_888) {
                result = convertYuvToJpeg(request);
            } else if (format == ImageFormat.JPEG || format == ImageFormat.JPEG_R) {
                // The original format is kept, so a JPEG_R input yields a JPEG_R packet.
                result = buildRawImage(request, format);
            } else {
                throw new IllegalArgumentException("Unexpected format: " + format);
            }
        } finally {
            ((ImageProxy) packet.getData()).close();
        }
        return result;
    }

    /**
     * Copies plane 0 of a JPEG image into a byte array. When the quirk is present, it tries to
     * validate the segment chain and, if the chain breaks, keeps bytes from the next
     * start-of-image marker onward. Metadata comes unchanged from the packet, because the bytes
     * are not re-encoded. It needs an instance built by the quirk constructor with a kind other
     * than 24.
     */
    public SimpleImagePacket buildRawImage(EncodeRequest request, int format) {
        ImagePacket packet = request.packet;
        ProxyAdapter quirkHolder = (ProxyAdapter) this.delegate;
        ImageProxy image = (ImageProxy) packet.getData();
        IncorrectJpegMetadataQuirk quirk = (IncorrectJpegMetadataQuirk) quirkHolder.delegate;
        int start = 0;
        byte[] bytes;
        if (quirk != null) {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int capacity = buffer.capacity();
            // The array is sized to the buffer's capacity; rewinding first makes the bulk get fill
            // it from index 0.
            bytes = new byte[capacity];
            ((Buffer) buffer).rewind();
            buffer.get(bytes);
            // Both cursors begin at offset 2, skipping the first two bytes of the image before any
            // marker check. Byte value -1 is 0xFF as a signed Java byte.
            int searchPos = 2;
            int segmentPos = 2;
            while (true) {
                // A segment is only followed while a four-byte marker-plus-length header fits
                // inside the array and starts with 0xFF.
                if (segmentPos + 4 <= capacity && bytes[segmentPos] == -1) {
                    // Walk the JPEG segments until the start-of-scan marker is reached.
                    if (bytes[segmentPos + 1] != -38) {
                        // The next segment starts after the 2 marker bytes plus the big-endian
                        // 16-bit length, which counts its own two bytes. Example: length bytes
                        // 0x00 0x10 at offset 2 move the cursor from 2 to 20.
                        segmentPos += ((bytes[segmentPos + 2] & 0xff) << 8 | bytes[segmentPos + 3] & 0xff) + 2;
                        continue;
                    }
                } else {
                    // The segment chain is broken: look for the next start-of-image marker.
                    while (true) {
                        int next = searchPos + 1;
                        if (next >= capacity) {
                            // No start-of-image marker was found, so the loop exits and the full
                            // plane copy is returned untrimmed.
                            start = -1;
                            break;
                        }
                        if (bytes[searchPos] == -1 && bytes[next] == -40) {
                            start = searchPos;
                            break;
                        }
                        searchPos = next;
                    }
                    if (start == -1) {
                        break;
                    }
                }
                // Reached either with start 0, when the chain led cleanly to start-of-scan, or
                // with start at a recovered marker. Example: if the marker is found at offset 500,
                // the result is bytes 500 up to the buffer limit. In both cases bytes past limit()
                // are dropped.
                bytes = Arrays.copyOfRange(bytes, start, buffer.limit());
                break;
            }
        } else {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            bytes = new byte[buffer.capacity()];
            ((Buffer) buffer).rewind();
            buffer.get(bytes);
        }
        ExifData exif = packet.getExif();
        // JPEG packets must already carry Exif; a missing one fails here with
        // NullPointerException.
        Objects.requireNonNull(exif);
        Size size = packet.getSize();
        Rect rect = packet.getCropRect();
        int rotationDegrees = packet.getRotationDegrees();
        Matrix transform = packet.getTransform();
        CaptureResultInfo captureResult = packet.getCaptureResult();
        // Unlike the YUV path, size, crop and transform pass through unchanged, since the pixels
        // were not re-encoded or cropped.
        return new SimpleImagePacket(bytes, exif, format, size, rect, rotationDegrees, transform, captureResult);
    }

    /**
     * Handles binary EBML elements for an MKV extractor delegate. Ids 161 and 163 go through a
     * block state machine: state 0 reads the track number, state 1 reads the 3-byte header and any
     * lace sizes, and state 2 writes sample data. Id 163 also commits each sample and returns to
     * state 0. Other ids copy raw bytes into fields of the current track or the seek entry.
     */
    public void parseEbmlElement(int id, int contentSize, InputReader input) {
        MkvExtractor extractor = (MkvExtractor) this.delegate;
        VarintReader varintReader = extractor.varintReader;
        SparseArray tracks = extractor.tracks;
        ByteScanner seekIdBytes = extractor.seekEntryIdBytes;
        ByteScanner scratch = extractor.scratch;
        // Negative sizes are passed to the helper with their message and this element is abandoned
        // without reading input.
        if (contentSize < 0) {
            okhttp3.a_2.u(com.faceunity.core.support.a_2.j(contentSize, "Invalid element size: "));
            return;
        }
        if (id == 161 || id == 163) {
            // State 0 reads the track number as a varint of up to 8 bytes. Its byte length is
            // remembered because every later size is computed from contentSize minus the bytes
            // already consumed. The block duration is reset to a fixed sentinel and scratch is
            // cleared before the header is read.
            if (extractor.blockState == 0) {
                extractor.blockTrackNumber = (int) varintReader.readUnsignedVarint(input, false, true, 8);
                extractor.blockTrackNumberLength = varintReader.lastLength;
                extractor.blockDurationUs = -9223372036854775807L;
                extractor.blockState = 1;
                scratch.clear();
            }
            MkvTrack track = (MkvTrack) tracks.get(extractor.blockTrackNumber);
            // Unknown tracks have the rest of the element skipped (content minus the track number
            // bytes already read), and the state returns to 0 for the next block.
            if (track == null) {
                input.skipFully(contentSize - extractor.blockTrackNumberLength);
                extractor.blockState = 0;
                return;
            }
            if (extractor.blockState == 1) {
                // Block header: 2 bytes timecode, 1 byte flags.
                extractor.readScratch(input, 3);
                // Lacing comes from bits 1 and 2 of the flags byte. Example: flags 0x06 give 3,
                // flags 0x02 give 1, flags 0x00 give 0.
                int lacing = (scratch.data[2] & 6) >> 1;
                if (lacing == 0) {
                    // Without lacing the block holds one sample, sized as the content minus the
                    // track number and the 3 header bytes. Example: contentSize 1000 with a 1-byte
                    // track number gives 996.
                    extractor.blockSampleCount = 1;
                    int[] sizes = extractor.blockSampleSizes;
                    if (sizes == null) {
                        sizes = new int[1];
                    } else if (sizes.length < 1) {
                        // The size array is reused across blocks and only grows, to at least
                        // double its length. Old entries are not copied because every used entry
                        // is rewritten below.
                        sizes = new int[Math.max(sizes.length * 2, 1)];
                    }
                    extractor.blockSampleSizes = sizes;
                    sizes[0] = contentSize - extractor.blockTrackNumberLength - 3;
                } else {
                    extractor.readScratch(input, 4);
                    // The fourth header byte stores the sample count minus one. Example: byte 3
                    // means 4 samples.
                    int sampleCount = (scratch.data[3] & 0xff) + 1;
                    extractor.blockSampleCount = sampleCount;
                    int[] sizes = extractor.blockSampleSizes;
                    if (sizes == null) {
                        sizes = new int[sampleCount];
                    } else if (sizes.length < sampleCount) {
                        sizes = new int[Math.max(sizes.length * 2, sampleCount)];
                    }
                    extractor.blockSampleSizes = sizes;
                    if (lacing == 2) {
                        // Fixed-size lacing: every frame gets an equal share.
                        int remaining = contentSize - extractor.blockTrackNumberLength - 4;
                        int count = extractor.blockSampleCount;
                        // Example: 1000 remaining bytes across 4 samples gives 250 each.
                        Arrays.fill(sizes, 0, count, remaining / count);
                    } else if (lacing == 1) {
                        // Xiph lacing: sizes are sums of bytes, ended by a byte below 255.
                        int sampleIndex = 0;
                        int totalSize = 0;
                        int headerSize = 4;
                        int lastIndex;
                        int[] laceSizes;
                        while (true) {
                            lastIndex = extractor.blockSampleCount - 1;
                            laceSizes = extractor.blockSampleSizes;
                            if (sampleIndex >= lastIndex) {
                                break;
                            }
                            laceSizes[sampleIndex] = 0;
                            while (true) {
                                int nextHeaderSize = headerSize + 1;
                                extractor.readScratch(input, nextHeaderSize);
                                int value = scratch.data[headerSize] & 0xff;
                                int size = extractor.blockSampleSizes[sampleIndex] += value;
                                headerSize = nextHeaderSize;
                                if (value != 255) {
                                    totalSize += size;
                                    sampleIndex++;
                                    break;
                                }
                            }
                        }
                        // The last sample takes what is left. Example: contentSize 1000, a 1-byte
                        // track number, two single-byte laces of 100 and 200 (header 6) give 1000
                        // - 1 - 6 - 300 = 693.
                        laceSizes[lastIndex] = contentSize - extractor.blockTrackNumberLength - headerSize - totalSize;
                    } else if (lacing == 3) {
                        // EBML lacing: first size is a varint, the others are signed differences.
                        int sampleIndex = 0;
                        int totalSize = 0;
                        int headerSize = 4;
                        int lastIndex;
                        int[] laceSizes;
                        while (true) {
                            lastIndex = extractor.blockSampleCount - 1;
                            laceSizes = extractor.blockSampleSizes;
                            if (sampleIndex >= lastIndex) {
                                break;
                            }
                            laceSizes[sampleIndex] = 0;
                            int readPos = headerSize + 1;
                            extractor.readScratch(input, readPos);
                            // A zero first byte has no length marker bit, so the varint length
                            // cannot be determined and the element is abandoned.
                            if (scratch.data[headerSize] == 0) {
                                okhttp3.a_2.u("No valid varint length mask found");
                                return;
                            }
                            int maskIndex = 0;
                            int varintEnd;
                            long readValue;
                            while (true) {
                                if (maskIndex >= 8) {
                                    readValue = 0L;
                                    varintEnd = readPos;
                                    break;
                                }
                                // The count of leading zero bits (maskIndex) gives the number of
                                // extra varint bytes. Example: first byte 0x40 finds its bit at
                                // maskIndex 1, so one more byte follows.
                                int mask = 1 << 7 - maskIndex;
                                if ((scratch.data[headerSize] & mask) == 0) {
                                    maskIndex++;
                                    continue;
                                }
                                varintEnd = readPos + maskIndex;
                                extractor.readScratch(input, varintEnd);
                                // The marker bit is cleared and the following bytes are appended
                                // big-endian. Example: 0x40 0x05 gives 5.
                                readValue = scratch.data[headerSize] & 0xff & ~mask;
                                for (; readPos < varintEnd; readPos++) {
                                    readValue = readValue << 8 | scratch.data[readPos] & 0xff;
                                }
                                if (sampleIndex > 0) {
                                    // After the first sample, values are biased differences:
                                    // subtracting 2^(7*maskIndex+6) - 1 makes them signed.
                                    // Example: a one-byte value 0x49 (73) minus 63 gives +10, and
                                    // 0x00 gives -63.
                                    readValue -= (1L << maskIndex * 7 + 6) - 1L;
                                }
                                break;
                            }
                            // The decoded size must fit in an int before it is cast; otherwise
                            // parsing of this element stops.
                            if (readValue < -2147483648L || readValue > 2147483647L) {
                                okhttp3.a_2.u("EBML lacing sample size out of range.");
                                return;
                            }
                            int sampleSize = (int) readValue;
                            int[] currentSizes = extractor.blockSampleSizes;
                            if (sampleIndex != 0) {
                                // The difference is applied to the previous sample's size.
                                // Example: previous 500 with difference +10 gives 510.
                                sampleSize += currentSizes[sampleIndex - 1];
                            }
                            currentSizes[sampleIndex] = sampleSize;
                            totalSize += sampleSize;
                            sampleIndex++;
                            headerSize = varintEnd;
                        }
                        laceSizes[lastIndex] = contentSize - extractor.blockTrackNumberLength - headerSize - totalSize;
                    } else {
                        okhttp3.a_2.u(com.faceunity.core.support.a_2.j(lacing, "Unexpected lacing value: "));
                        return;
                    }
                }
                byte[] header = scratch.data;
                // The two-byte timecode is signed, because the high byte keeps its sign when
                // promoted. Example: bytes 0xFF 0xF6 give -10, so a block can lie just before its
                // cluster's start time.
                int timecode = header[1] & 0xff | header[0] << 8;
                long clusterTimeUs = extractor.clusterTimecodeUs;
                // Block time is the scaled relative timecode added to the current cluster's start,
                // both in microseconds.
                extractor.blockTimeUs = extractor.scaleTimecodeToUs(timecode) + clusterTimeUs;
                byte flags = scratch.data[2];
                boolean invisible = (flags & 8) == 8;
                // The low bit is set when the track type is 2, or when a 163 element has flag bit
                // 0x80 set; 161 elements only get it from the track type. Flag bit 0x08 sets the
                // sign bit of blockFlags.
                extractor.blockFlags = (track.type != 2 && (id != 163 || (flags & 0x80) != 128) ? 0 : 1)
                        | (invisible ? Integer.MIN_VALUE : 0);
                extractor.blockState = 2;
                extractor.blockSampleIndex = 0;
            }
            if (id == 163) {
                while (extractor.blockSampleIndex < extractor.blockSampleCount) {
                    int written = extractor.writeSampleData(input, track, extractor.blockSampleSizes[extractor.blockSampleIndex]);
                    long blockTimeUs = extractor.blockTimeUs;
                    // Each sample in the block is placed after the previous one by the track's
                    // default duration. Example: defaultSampleDurationNs 20000000 puts sample 2 at
                    // blockTimeUs + 40000.
                    extractor.commitSample(track, extractor.blockSampleIndex * track.defaultSampleDurationNs / 1000 + blockTimeUs,
                            extractor.blockFlags, written, 0);
                    extractor.blockSampleIndex++;
                }
                extractor.blockState = 0;
                return;
            }
            // For 161 the samples are written but not committed here. Each planned size is
            // replaced by the byte count actually written, and blockState stays 2.
            while (extractor.blockSampleIndex < extractor.blockSampleCount) {
                int[] sizes = extractor.blockSampleSizes;
                int index = extractor.blockSampleIndex;
                sizes[index] = extractor.writeSampleData(input, track, sizes[index]);
                extractor.blockSampleIndex++;
            }
            return;
        }
        switch (id) {
            case 165:
                // Additional data is only handled after a block header has been parsed. It is kept
                // only for additional id 4 on a "V_VP9" track and skipped otherwise. In any other
                // state the content is neither read nor skipped here.
                if (extractor.blockState == 2) {
                    MkvTrack track = (MkvTrack) tracks.get(extractor.blockTrackNumber);
                    int additionalId = extractor.blockAdditionalId;
                    ByteScanner additionalData = extractor.blockAdditionalData;
                    if (additionalId == 4 && "V_VP9".equals(track.codecId)) {
                        additionalData.resetTo(contentSize);
                        input.readFully(additionalData.data, 0, contentSize, false);
                        return;
                    }
                    input.skipFully(contentSize);
                }
                return;
            case 16981:
                // The buffers in this and the following cases are sized exactly to contentSize and
                // filled completely from the input.
                byte[] strippedBytes = new byte[contentSize];
                extractor.currentTrack.sampleStrippedBytes = strippedBytes;
                input.readFully(strippedBytes, 0, contentSize, false);
                return;
            case 18402:
                byte[] keyId = new byte[contentSize];
                input.readFully(keyId, 0, contentSize, false);
                // The key id bytes are kept in a new TrackCryptoData with fixed other arguments.
                extractor.currentTrack.cryptoData = new TrackCryptoData(1, 0, keyId, 0);
                return;
            case 21419:
                // Seek IDs longer than 4 bytes are rejected before reading.
                if (contentSize > 4) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.j(contentSize, "Invalid SeekID size: "));
                    return;
                }
                Arrays.fill(seekIdBytes.data, (byte) 0);
                // The ID is right-aligned in a zero-filled 4-byte buffer. Example: a 2-byte ID
                // fills indices 2 and 3, leaving 0 and 1 as zero.
                input.readFully(seekIdBytes.data, 4 - contentSize, contentSize, false);
                seekIdBytes.setPosition(0);
                extractor.seekEntryId = (int) seekIdBytes.readUnsignedInt();
                return;
            case 25506:
                byte[] codecPrivate = new byte[contentSize];
                extractor.currentTrack.codecPrivate = codecPrivate;
                input.readFully(codecPrivate, 0, contentSize, false);
                return;
            case 30322:
                byte[] projectionData = new byte[contentSize];
                extractor.currentTrack.projectionData = projectionData;
                input.readFully(projectionData, 0, contentSize, false);
                return;
            default:
                // Any id not handled above is passed to the helper with its message.
                okhttp3.a_2.u(com.faceunity.core.support.a_2.j(id, "Unexpected id: "));
                return;
        }
    }

    public AudioAttributesImpl createAudioAttributes() {
        // Needs the AudioAttributes.Builder delegate, which the int constructor stores for any
        // value except 23. Each call builds a fresh AudioAttributes from the builder's current
        // settings.
        return new AudioAttributesImplApi21(((AudioAttributes.Builder) this.delegate).build());
    }

    /**
     * Handles unsigned integer EBML elements. Some ids only check that the value is the single one
     * supported and pass a message to the helper otherwise. Others are stored on the extractor or
     * its current track. Time values go through scaleTimecodeToUs, and id 2807729 stores the
     * timecodeScale value.
     */
    public void setEbmlLongValue(int id, long value) {
        MkvExtractor extractor = (MkvExtractor) this.delegate;
        switch (id) {
            case 20529:
                if (value != 0) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "ContentEncodingOrder ", " not supported"));
                }
                return;
            case 20530:
                if (value != 1) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "ContentEncodingScope ", " not supported"));
                }
                return;
            case 131:
                extractor.currentTrack.type = (int) value;
                return;
            case 136:
                extractor.currentTrack.flagDefault = value == 1;
                return;
            case 155:
                extractor.blockDurationUs = extractor.scaleTimecodeToUs(value);
                return;
            case 159:
                extractor.currentTrack.channelCount = (int) value;
                return;
            case 176:
                extractor.currentTrack.width = (int) value;
                return;
            case 179:
                // Every cue time is appended, scaled to microseconds.
                extractor.cueTimesUs.add(extractor.scaleTimecodeToUs(value));
                return;
            case 186:
                extractor.currentTrack.height = (int) value;
                return;
            case 215:
                extractor.currentTrack.number = (int) value;
                return;
            case 231:
                extractor.clusterTimecodeUs = extractor.scaleTimecodeToUs(value);
                return;
            case 238:
                extractor.blockAdditionalId = (int) value;
                return;
            case 241:
                // Only the first cluster position is recorded while seenClusterPositionForCue is
                // set; later values are ignored.
                if (!extractor.seenClusterPositionForCue) {
                    extractor.cueClusterPositions.add(value);
                    extractor.seenClusterPositionForCue = true;
                }
                return;
            case 251:
                extractor.hasReferenceBlock = true;
                return;
            case 16980:
                if (value != 3) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "ContentCompAlgo ", " not supported"));
                }
                return;
            case 17029:
                // Read versions 1 and 2 are both accepted.
                if (value < 1 || value > 2) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "DocTypeReadVersion ", " not supported"));
                }
                return;
            case 17143:
                if (value != 1) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "EBMLReadVersion ", " not supported"));
                }
                return;
            case 18401:
                if (value != 5) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "ContentEncAlgo ", " not supported"));
                }
                return;
            case 18408:
                if (value != 1) {
                    okhttp3.a_2.u(com.faceunity.core.support.a_2.k(value, "AESSettingsCipherMode ", " not supported"));
                }
                return;
            case 21420:
                // The relative seek offset becomes absolute by adding the segment content start.
                // Example: 4096 with the segment starting at 59 gives 4155.
                extractor.seekEntryPosition = value + extractor.segmentContentPosition;
                return;
            case 21432:
                // Values 0, 1, 3 and 15 map to stereo modes 0, 2, 1 and 3. Other values leave the
                // track's previous stereo mode in place.
                int stereo = (int) value;
                if (stereo == 0) {
                    extractor.currentTrack.stereoMode = 0;
                } else if (stereo == 1) {
                    extractor.currentTrack.stereoMode = 2;
                } else if (stereo == 3) {
                    extractor.currentTrack.stereoMode = 1;
                } else if (stereo == 15) {
                    extractor.currentTrack.stereoMode = 3;
                }
                return;
            case 21680:
                extractor.currentTrack.displayWidth = (int) value;
                return;
            case 21682:
                extractor.currentTrack.displayUnit = (int) value;
                return;
            case 21690:
                extractor.currentTrack.displayHeight = (int) value;
                return;
            case 21930:
                extractor.currentTrack.flagForced = value == 1;
                return;
            case 21998:
                extractor.currentTrack.maxBlockAdditionId = (int) value;
                return;
            case 22186:
                extractor.currentTrack.codecDelayNs = value;
                return;
            case 22203:
                extractor.currentTrack.seekPreRollNs = value;
                return;
            case 25188:
                extractor.currentTrack.audioBitDepth = (int) value;
                return;
            case 30321:
                int projection = (int) value;
                // Projection values 0 through 3 are copied as they are; any other value leaves
                // projectionType unchanged.
                if (projection == 0) {
                    extractor.currentTrack.projectionType = 0;
                } else if (projection == 1) {
                    extractor.currentTrack.projectionType = 1;
                } else if (projection == 2) {
                    extractor.currentTrack.projectionType = 2;
                } else if (projection == 3) {
                    extractor.currentTrack.projectionType = 3;
                }
                return;
            case 2352003:
                // The value is narrowed to int, and parseEbmlElement multiplies it by the sample
                // index for sample times.
                extractor.currentTrack.defaultSampleDurationNs = (int) value;
                return;
            case 2807729:
                extractor.timecodeScale = value;
                return;
            case 21945:
                int range = (int) value;
                // Range values 1 and 2 swap to 2 and 1; others leave colorRange unchanged.
                if (range == 1) {
                    extractor.currentTrack.colorRange = 2;
                } else if (range == 2) {
                    extractor.currentTrack.colorRange = 1;
                }
                return;
            case 21946:
                int transfer = (int) value;
                // Transfer 16 maps to 6, 18 to 7, and 1, 6 or 7 to 3; any other value is ignored.
                if (transfer == 16) {
                    extractor.currentTrack.colorTransfer = 6;
                } else if (transfer == 18) {
                    extractor.currentTrack.colorTransfer = 7;
                } else if (transfer == 1 || transfer == 6 || transfer == 7) {
                    extractor.currentTrack.colorTransfer = 3;
                }
                return;
            case 21947:
                MkvTrack track = extractor.currentTrack;
                // hasColorInfo is set for any primaries value, even when no colorSpace mapping
                // applies.
                track.hasColorInfo = true;
                int primaries = (int) value;
                if (primaries == 1) {
                    track.colorSpace = 1;
                } else if (primaries == 9) {
                    track.colorSpace = 6;
                } else if (primaries == 4 || primaries == 5 || primaries == 6 || primaries == 7) {
                    track.colorSpace = 2;
                }
                return;
            case 21948:
                extractor.currentTrack.maxContentLuminance = (int) value;
                return;
            case 21949:
                extractor.currentTrack.maxFrameAverageLuminance = (int) value;
                return;
            default:
                return;
        }
    }

    /**
     * Substitutes USAGE_ASSISTANCE_NAVIGATION_GUIDANCE for USAGE_ASSISTANT before passing the
     * usage to the builder, then returns this so calls can be chained.
     */
    public ProxyAdapter setAudioUsage(int usage) {
        if (usage == AudioAttributes.USAGE_ASSISTANT) {
            usage = AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE;
        }
        ((AudioAttributes.Builder) this.delegate).setUsage(usage);
        return this;
    }

    @Override
    public ListenableFuture apply(Object obj) {
        // mapValue runs synchronously before the future exists, so an exception it throws reaches
        // the caller directly instead of failing the returned future.
        return FutureUtils.immediate(((Mapper) this.delegate).mapValue(obj));
    }

    @Override
    public int checkOffset(long j) {
        // Returns 0 for negative positions and -1 otherwise.
        return j < 0 ? 0 : -1;
    }

    @Override
    public boolean handleMenuSelection(ActionMenuItem menuItem, MenuItem menuItem2) {
        // Never consumes the selection.
        return false;
    }

    /**
     * Always logs the error. The error is only forwarded, as a DispatchTask with code 8, when the
     * event dispatcher has a handler; without one nothing else happens.
     */
    public void onAudioSinkError(Exception e) {
        Logger.error("MediaCodecAudioRenderer", "Audio sink error", e);
        EventDispatcher eventDispatcher = ((AudioRendererHost) this.delegate).eventDispatcher;
        Handler handler = eventDispatcher.handler;
        if (handler != null) {
            handler.post(new DispatchTask(eventDispatcher, e, 8));
        }
    }

    /**
     * Performs transaction 1 on the remote service. The data parcel holds the interface token, a
     * binder wrapping the task completion source, the int 1 and the stored request.
     * reply.readException turns a remote failure into a local exception. Any throwable, including
     * a ClassCastException from the casts above, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public void accept(Object obj, Object obj2) {
        try {
            ServiceClient client = (RemoteClient) obj;
            TaskCompletionSource taskcompletion = (TaskCompletionSource) obj2;
            BinderProxy binderProxy = new BinderProxy(taskcompletion);
            BaseProxy remoteBinder = (RemoteBinder) client.getService();
            ParcelableData parcelableData = (ParcelableData) this.delegate;

            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(remoteBinder.descriptor);
            // The binder wraps the completion source, so the remote side has a binder through
            // which the task's result can be delivered.
            data.writeStrongBinder(binderProxy);
            data.writeInt(1);
            parcelableData.writeToParcel(data, 0);
            Parcel reply = Parcel.obtain();
            try {
                remoteBinder.remote.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public TokenRequest createTokenRequest(String s) {
        // The string argument is ignored.
        return new SimpleTokenRequest(((TokenSource) this.delegate).open());
    }

    @Override
    public List getListForPosition(long j) {
        // Any non-negative position returns the whole stored list; negative positions get the
        // shared immutable empty list.
        return j >= 0 ? (List) this.delegate : Collections.EMPTY_LIST;
    }

    @Override
    public void onMenuChanged(ActionMenuItem menuItem, boolean z) {
        // When the changed item is a submenu, the root menu is closed before the host's callback,
        // if set, is told.
        if (menuItem instanceof SubMenuGroup) {
            ((SubMenuGroup) menuItem).parentMenu.getRootMenu().close(false);
        }
        MenuListener listener = ((MenuHost) this.delegate).callback;
        if (listener != null) {
            listener.onMenuChanged(menuItem, z);
        }
    }

    @Override
    public MediaItem getEmail() {
        // This getter and the other ResponseDetails getters below return null when their source
        // record is missing and build a new result object on each call.
        Address address = ((ResponseDetails) delegate).address;
        return address == null
                ? null
                : new MediaItem(address.type, address.target, address.subject, address.text);
    }

    @Override
    public void onStateChanged(int i2) {
    }

    @Override
    public int getFormat() {
        return ((ResponseDetails) delegate).format;
    }

    @Override
    public LinkDetails getUrl() {
        Link link = ((ResponseDetails) delegate).link;
        return link != null
                ? new LinkDetails(link.title, link.url, 9)
                : null;
    }

    @Override
    public String getDisplayNameText() {
        return ((ResponseDetails) delegate).displayText;
    }

    @Override
    public long getTimestampForFrame(int i2) {
        // Only frame index 0 is accepted, and its timestamp is always 0.
        Assert.checkArgument(i2 == 0);
        return 0;
    }

    @Override
    public CameraInfoData getDisplayName() {
        ColorStats stats = ((ResponseDetails) delegate).colorStats;
        if (stats == null) {
            return null;
        }
        Wrapper startWrapper = stats.startWrapper;
        Wrapper endWrapper = stats.endWrapper;
        return new CameraInfoData(
                stats.title, stats.summary,
                stats.venue, stats.owner, stats.state,
                startWrapper == null ? null : new DataHandle(startWrapper.value, false),
                endWrapper == null ? null : new DataHandle(endWrapper.value, false)
        );
    }

    @Override
    public boolean isMenuItemVisible(ActionMenuItem menuItem) {
        MenuPresenterBase menuHost = (MenuHost) delegate;
        // The host's own menu is never visible. Any other item must be a SubMenuGroup; the
        // getClass call throws NullPointerException if its item is null. Visibility is decided by
        // the callback, and is false when none is set.
        if (menuItem != menuHost.menu) {
            ((SubMenuGroup) menuItem).item.getClass();

            MenuListener listener = menuHost.callback;
            if (listener != null) {
                return listener.isMenuItemVisible(menuItem);
            }
        }

        return false;
    }

    @Override
    public NumberEntry getPhoneEntry() {
        UrlInfo urlInfo = ((ResponseDetails) delegate).urlInfo;
        if (urlInfo != null) {
            return new NumberEntry(urlInfo.text, urlInfo.type);
        }
        return null;
    }

    @Override
    public RecordDetails getRecordDetails() {
        Metadata metadata = ((ResponseDetails) delegate).metadata;
        if (metadata == null) {
            return null;
        }
        return new RecordDetails(metadata.code, metadata.name, metadata.alias, metadata.surname, metadata.sex,
                metadata.street, metadata.city, metadata.region, metadata.postcode, metadata.issued,
                metadata.expires, metadata.born);
    }

    @Override
    public Point[] getLandmarkPoints() {
        // Returns the array held by the details object itself, so changes to it affect later
        // calls.
        return ((ResponseDetails) delegate).landmarkPoints;
    }

    @Override
    public byte[] getCertificateBytes() {
        return ((ResponseDetails) delegate).certificateBytes;
    }

    @Override
    public int getDetectedFormat() {
        return ((ResponseDetails) delegate).detectedFormat;
    }

    @Override
    public LocationDetails getLocationInfo() {
        Location location = ((ResponseDetails) delegate).location;
        if (location == null) {
            return null;
        }
        return new LocationDetails(location.latitude, location.longitude);
    }

    public ProxyAdapter setUsageCompat(int usage) {
        // Same as setAudioUsage, including the assistant substitution.
        return setAudioUsage(usage);
    }

    @Override
    public void onStart() {
        ((Sink) delegate).channel.send(null, "update", null, null, 0);
    }

    @Override
    public LinkDetails getTransformInfo() {
        KeyValue keyValue = ((ResponseDetails) delegate).keyValue;
        return keyValue == null
                ? null
                : new LinkDetails(keyValue.key, keyValue.value, 8);
    }

    @Override
    public DetailsBundle getContactDetails() {
        ExtendedInfo info = ((ResponseDetails) this.delegate).extendedInfo;
        if (info == null) {
            return null;
        }
        Token token = info.token;
        // A token, when present, becomes an ImageSpec with the fixed type 6.
        ImageSpec spec = token == null ? null : new ImageSpec(6, token.prefix, token.body, token.suffix, false);
        String title = info.title;
        UrlInfo[] urlInfos = info.urlInfos;
        ArrayList numbers = new ArrayList<>();
        if (urlInfos != null) {
            // Null entries in this and the two arrays below are skipped instead of producing empty
            // items.
            for (int i = 0; i < urlInfos.length; i++) {
                UrlInfo urlInfo = urlInfos[i];
                if (urlInfo != null) {
                    numbers.add(new NumberEntry(urlInfo.text, urlInfo.type));
                }
            }
        }
        Address[] addresses = info.addresses;
        ArrayList mediaItems = new ArrayList<>();
        if (addresses != null) {
            for (int i = 0; i < addresses.length; i++) {
                Address address = addresses[i];
                if (address != null) {
                    mediaItems.add(new MediaItem(address.type, address.target, address.subject, address.text));
                }
            }
        }
        String[] notes = info.notes;
        // Present notes become a fixed-size list backed by the details array; missing notes become
        // a new empty ArrayList.
        List noteList = notes != null ? Arrays.asList(notes) : new ArrayList<>();
        ClassInfo[] classInfos = info.classInfos;
        ArrayList lines = new ArrayList<>();
        if (classInfos != null) {
            for (int i = 0; i < classInfos.length; i++) {
                ClassInfo classInfo = classInfos[i];
                if (classInfo != null) {
                    lines.add(new LabeledLines(classInfo.type, classInfo.lines));
                }
            }
        }
        return new DetailsBundle(spec, title, numbers, mediaItems, noteList, lines);
    }

    @Override
    public Rect computeBoundingRect() {
        ResponseDetails rnDetector = (ResponseDetails) delegate;

        // The bounding box is the min and max over all landmark points. Example: (3, 7) and (10,
        // 2) give Rect(3, 2, 10, 7). An empty array yields left and top of Integer.MAX_VALUE and
        // right and bottom of Integer.MIN_VALUE.
        if (rnDetector.landmarkPoints != null) {
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (Point point : rnDetector.landmarkPoints) {
                left = Math.min(left, point.x);
                right = Math.max(right, point.x);
                top = Math.min(top, point.y);
                bottom = Math.max(bottom, point.y);
            }
            return new Rect(left, top, right, bottom);  // L, T, R, B
        } else {
            return null;
        }
    }

    @Override
    public String getIdentifier() {
        return ((ResponseDetails) delegate).identifier;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        ListResultFuture future = (ListResultFuture) this.delegate;

        // A completer can be attached only once; a second call fails this state check.
        Checks.checkState(future.completer == null, "The result can only set once!");
        future.completer = completer;
        // The returned string only labels the future for debugging output.
        return "ListFuture[" + this + "]";
    }

    @Override
    public void dispatchMenuItem(ActionMenuItem menuItem) {
        Toolbar toolbar = (Toolbar) delegate;

        MenuHost menuHost = toolbar.a.G;
        // Provider entries receive the item only when no menu host is set or its overflow is not
        // showing.
        if (menuHost == null || !menuHost.isOverflowShowing()) {
            for (MenuProviderEntry entry : (CopyOnWriteArrayList<MenuProviderEntry>) toolbar.T.providers) {
                ((e1_2) entry).a.t(menuItem);
            }
        }

        // The ToolbarMenuCallback held by the toolbar, when set, gets the item in every case,
        // after any providers.
        ToolbarMenuCallback listener = toolbar.e0;
        if (listener != null) {
            listener.dispatchMenuItem(menuItem);
        }
    }

    @Override
    public int getDefaultValue() {
        // Always 1.
        return 1;
    }

    @Override
    public void onFailure(Throwable e) {
        ((EncoderCore) delegate).reportError(0, "Unable to acquire InputBuffer.", e);
    }

    @Override
    public void onGranted(List list) {
    }

    @Override
    public void onSuccess(Object obj) {
        // The buffer is stamped with the encoder's current time before the termination check, so
        // even a rejected buffer has its timestamp set.
        InputBuffer buffer = (InputBuffer) obj;
        EncoderCore encoder = (EncoderCore) this.delegate;
        buffer.setTimestamp(encoder.timeProvider.currentTimeUs());
        // A live buffer is marked acquired and prepared. A callback built from this adapter with
        // code 25 is then registered on a non-cancellable view of its termination future, running
        // on the encoder's executor, so cancelling that view cannot cancel the termination future.
        // A terminated buffer leads to Errors.raise instead.
        if (!buffer.terminated.get()) {
            buffer.acquired = true;
            buffer.prepare();
            FutureUtils.addCallback(FutureUtils.nonCancellable(buffer.terminationFuture), new ChainedCallback(this, 25), encoder.executor);
            return;
        }
        Errors.raise("The buffer is submitted or canceled.");
    }

    @Override
    public Object createSessionState() {
        DispatchHolder holder = (DispatchHolder) this.delegate;
        // Builds new session state from the holder's source and spec on each call.
        return new UrlBuilder((Source) holder.source, (ImageSpec) holder.spec);
    }

    // Rethrows checked exceptions from the binder call without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // declared RuntimeException return type lets accept write throw sneakyThrow(...) as a
        // statement.
        throw (T) thrown;
    }
}

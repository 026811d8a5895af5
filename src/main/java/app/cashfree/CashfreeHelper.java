/*
 * Holds one object in a single untyped field and exposes many unrelated operations on it, each of
 * which casts that field to the one type it needs. The integer constructor builds a shared
 * preference store, a nested helper wrapping the QR Galois field, a counter or an observer set;
 * other constructors wrap whatever object they are given. The QR path runs decodeWithRetry, then
 * decodeMatrix, which calls correctErrors on the nested helper for each block before parsing the
 * bit stream. saveConfig and loadConfig move the string map of the preference store to and from
 * SharedPreferences, Base64-encoding both keys and values.
 */
package app.cashfree;

import listeners.MemberTransactionQueryListener;

import analytics.EventRecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.widget.k_2;

import barcode.BitReader;
import barcode.DecoderResult;
import barcode.QrInput;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.b8_2;
import com.google.android.gms.internal.firebase_auth_api.db_2;
import com.google.android.gms.internal.firebase_auth_api.e1_2;
import com.google.android.gms.internal.firebase_auth_api.ec_2;
import com.google.android.gms.internal.firebase_auth_api.md_2;
import com.google.android.gms.internal.firebase_auth_api.oe_2;
import com.google.android.gms.internal.firebase_auth_api.qe_2;
import com.google.android.gms.internal.firebase_auth_api.re_2;
import com.google.android.gms.internal.firebase_auth_api.y1_2;
import com.google.android.gms.measurement.internal.m4_2;
import com.google.android.gms.measurement.internal.q7_2;
import com.google.android.gms.measurement.internal.r5_2;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.CharacterSetECI;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.BitMatrixParser;
import com.google.zxing.qrcode.decoder.DataBlock;
import com.google.zxing.qrcode.decoder.DecodedBitStreamParser;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.decoder.e_2;

import executors.ExecutorHolder;

import galois.GaloisField;
import galois.GaloisPolynomial;

import io.grpc.internal.a1_2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import prefs.PrefsStore;
import prefs.SdkPrefs;

import recaptcha.RecaptchaLogger;
import recaptcha.RecaptchaResponse;
import recaptcha.StatusMapper;

import reporting.ErrorReporter;

import session.SessionObserver;

import tasks.ResultHandler;
import tasks.TaskContinuation;
import app.util.InputUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Each overridden callback works only when holder has the matching type, so a caller must build
 * the instance with the object that callback expects.
 */
public class CashfreeHelper implements e1_2, 
        y1_2, 
        ec_2,
        q7_2,
        TaskContinuation,
        OnFailureListener,
        ErrorReporter,
        a1_2 {


    /**
     * A cast to the wrong type in any method throws ClassCastException, so the constructor choice
     * fixes which methods of an instance can be called.
     */
    public Object holder; // Holds the actual object depending on the type

    // Constructor for different types
    public CashfreeHelper(int constructorType) {
        // Any value other than 1, 12, 15 or 16 leaves holder null, and every method that
        // dereferences it will then fail.
        switch (constructorType) {
            case 1:
                // SdkPrefs is a lazily created singleton
                synchronized (SdkPrefs.class) {
                    // The null check and the assignment both run under the class lock, so
                    // concurrent callers of case 1 end up holding the same SdkPrefs instance.
                    if (SdkPrefs.instance == null) {
                        SdkPrefs.instance = new SdkPrefs();
                    }
                    this.holder = SdkPrefs.instance;
                }
                break;
            case 12:
                // The result is a helper whose own holder is the field, which is the shape
                // decodeMatrix needs when it calls correctErrors on holder.
                this.holder = new CashfreeHelper(GaloisField.qrField);
                break;
            case 15:
                // Initialize AtomicLong
                this.holder = new AtomicLong();
                break;
            case 16:
                // Initialize LinkedHashSet
                this.holder = new LinkedHashSet<SessionObserver>();
                break;
        }
    }

    // Constructor to hold a specific object type
    public CashfreeHelper(Object holder) {
        this.holder = holder;
    }

    // The first argument is ignored
    public CashfreeHelper(Object dummy, Object holder) {
        this.holder = holder;
    }

    @Override
    public final void a(Object result) {
        // Only the c field of the incoming result is handed on to the a method of the held object.
        md_2 authResult = (md_2) result;
        db_2 taskCompletionSource = (db_2) this.holder;

        taskCompletionSource.a(authResult.c);
    }

    /**
     * Rewrites the whole preferences file from the in-memory map, so entries removed from the map
     * disappear from disk on the next save.
     */
    public final void saveConfig(Context context) {
        SdkPrefs sdkPrefs = (SdkPrefs) (PrefsStore) holder;
        Objects.requireNonNull(sdkPrefs);
        SharedPreferences.Editor editor = context.getSharedPreferences("SdkPrefs", 0).edit();
        // Clearing first means stored keys that are no longer in the map, or that now start with
        // the card_ prefix, do not survive the commit.
        editor.clear();
        for (Map.Entry<String, String> entry : sdkPrefs.values.entrySet()) {
            String key = entry.getKey();
            // Keys with the card_ prefix are never written to disk, so they exist only in memory
            // for the life of the process.
            if (key.startsWith("card_")) {
                continue;
            }
            String value = entry.getValue();
            // Both key and value go through the default charset and Base64 without line wraps, and
            // loadConfig reverses exactly these steps, so the two must keep the same charset and
            // flags.
            editor.putString(Base64.encodeToString(key.getBytes(Charset.defaultCharset()), Base64.NO_WRAP),
                    value == null ? null : Base64.encodeToString(value.getBytes(Charset.defaultCharset()), Base64.NO_WRAP));
        }
        // commit writes synchronously and blocks until the file is written, unlike apply.
        editor.commit();
    }

    /**
     * Reads version and error-correction level from the matrix, de-interleaves the raw codewords
     * into blocks, corrects each block, joins the data codewords and then parses them as a
     * sequence of mode segments.
     */
    public final DecoderResult decodeMatrix(BitMatrixParser parser, Map hints) throws FormatException, ChecksumException {
        Version version = parser.readVersion();
        ErrorCorrectionLevel ecLevel = parser.readFormatInformation().errorCorrectionLevel;

        byte[] codewords = parser.readCodewords();
        // A codeword count that disagrees with the version means the matrix was read wrongly, and
        // the later index arithmetic would run past the arrays.
        if (codewords.length != version.totalCodewords) {
            throw new IllegalArgumentException();
        }

        // Split the raw codewords into data blocks
        Version.ECBlocks ecBlocks = version.ecBlocks[ecLevel.ordinal()];
        Version.ECB[] ecBlockArray = ecBlocks.ecBlocks;
        // Each entry of the chosen level gives a count of blocks sharing one data length, and
        // every block carries the same number of error-correction codewords.
        int totalBlocks = 0;
        for (Version.ECB ecBlock : ecBlockArray) {
            totalBlocks += ecBlock.count;
        }
        DataBlock[] dataBlocks = new DataBlock[totalBlocks];
        int numResultBlocks = 0;
        for (Version.ECB ecBlock : ecBlockArray) {
            for (int i = 0; i < ecBlock.count; i++) {
                int numDataCodewords = ecBlock.dataCodewords;
                int numBlockCodewords = ecBlocks.ecCodewordsPerBlock + numDataCodewords;
                dataBlocks[numResultBlocks] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
                numResultBlocks++;
            }
        }

        // The first block is taken as a short block; blocks are laid out short ones first, so
        // scanning back from the end finds the last short one.
        int shorterBlocksTotalCodewords = dataBlocks[0].codewords.length;
        int lastShorterBlock;
        // Example: blocks of total lengths 4, 4 and 5 leave this index at 1, so longer blocks
        // start at index 2.
        for (lastShorterBlock = totalBlocks - 1;
                lastShorterBlock >= 0 && dataBlocks[lastShorterBlock].codewords.length != shorterBlocksTotalCodewords;
                lastShorterBlock--) {
        }
        int longerBlocksStartAt = lastShorterBlock + 1;
        // With 2 error-correction codewords per block, a short block of 4 codewords has 2 data
        // codewords.
        int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.ecCodewordsPerBlock;

        // Codewords are interleaved across the blocks
        int rawCodewordsOffset = 0;
        // Data codewords are read column by column across all blocks, so for blocks A, B, C the
        // stream order is A0 B0 C0 A1 B1 C1.
        for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                dataBlocks[j].codewords[i] = codewords[rawCodewordsOffset++];
            }
        }
        // Only longer blocks have one extra data codeword, which comes after the shared data
        // columns; in the example that is C2.
        for (int j = longerBlocksStartAt; j < numResultBlocks; j++) {
            dataBlocks[j].codewords[shorterBlocksNumDataCodewords] = codewords[rawCodewordsOffset++];
        }
        boolean fc1InEffect = false;
        int max = dataBlocks[0].codewords.length;
        for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                // Longer blocks hold one more data codeword, so their error-correction part starts
                // one slot later; in the example the next columns fill A2 B2 C3 and then A3 B3 C4.
                int offset = j < longerBlocksStartAt ? i : i + 1;
                dataBlocks[j].codewords[offset] = codewords[rawCodewordsOffset++];
            }
        }

        // The output buffer holds only the data codewords of all blocks, without their
        // error-correction codewords.
        int dataBlocksCount = 0;
        for (int i = 0; i < totalBlocks; i++) {
            dataBlocksCount += dataBlocks[i].numDataCodewords;
        }

        byte[] resultBytes = new byte[dataBlocksCount];
        int resultOffset = 0;
        for (int i = 0; i < totalBlocks; i++) {
            DataBlock dataBlock = dataBlocks[i];
            byte[] codewordBytes = dataBlock.codewords;
            int numDataCodewords = dataBlock.numDataCodewords;
            int numCodewords = codewordBytes.length;
            // Bytes are masked with 0xff so values 128 to 255 stay positive before the Galois
            // arithmetic.
            int[] codewordsInts = new int[numCodewords];
            for (int k = 0; k < numCodewords; k++) {
                codewordsInts[k] = codewordBytes[k] & 0xff;
            }
            // The number of error-correction codewords is passed as twoS; a decoding failure is
            // reported to callers as ChecksumException.
            try {
                ((CashfreeHelper) holder).correctErrors(codewordsInts, codewordBytes.length - numDataCodewords);
            } catch (ReedSolomonException e) {
                throw ChecksumException.getChecksumInstance();
            }
            // Only the corrected data part is copied back and then appended; the error-correction
            // codewords are dropped.
            for (int k = 0; k < numDataCodewords; k++) {
                codewordBytes[k] = (byte) codewordsInts[k];
            }
            for (int k = 0; k < numDataCodewords; k++) {
                resultBytes[resultOffset++] = codewordBytes[k];
            }
        }

        char[] alphanumericChars = DecodedBitStreamParser.ALPHANUMERIC_CHARS;
        BitReader bits = new BitReader(resultBytes);
        StringBuilder result = new StringBuilder(50);
        ArrayList byteSegments = new ArrayList<>(1);
        // Both stay -1 unless a structured-append header is read.
        int symbolSequence = -1;
        int parityData = -1;
        CharacterSetECI currentCharacterSetECI = null;
        try {
            Mode mode;
            do {
                // Fewer than four bits left is treated as the end of data, so a stream without an
                // explicit terminator still ends the loop.
                if (bits.available() < 4) {
                    mode = Mode.TERMINATOR;
                } else {
                    mode = Mode.forBits(bits.readBits(4));
                }
                switch (mode) {
                    case TERMINATOR:
                        break;
                    case FNC1_FIRST_POSITION:
                    case FNC1_SECOND_POSITION:
                        // The flag only changes how later alphanumeric segments are decoded.
                        fc1InEffect = true;
                        break;
                    case STRUCTURED_APPEND:
                        // The header needs 16 bits, sequence and parity being 8 each, so a shorter
                        // tail is a format error.
                        if (bits.available() < 16) {
                            throw FormatException.getFormatInstance();
                        }
                        symbolSequence = bits.readBits(8);
                        parityData = bits.readBits(8);
                        break;
                    case ECI: {
                        // The ECI value is encoded in one, two or three bytes
                        int firstByte = bits.readBits(8);
                        int eciValue;
                        // A clear top bit means a one-byte value 0 to 127.
                        if ((firstByte & 0x80) == 0) {
                            eciValue = firstByte & 0x7f;
                        } else {
                            int lowBits;
                            int highBits;
                            // Top bits 10 give a two-byte value: bytes 0x81 0x02 yield (1 << 8) |
                            // 2 = 258.
                            if ((firstByte & 0xc0) == 128) {
                                lowBits = bits.readBits(8);
                                highBits = (firstByte & 0x3f) << 8;
                            } else {
                                // Top bits 110 give a three-byte value from the low 5 bits and the
                                // next 16 bits; any other prefix is a format error.
                                if ((firstByte & 0xe0) != 192) {
                                    throw FormatException.getFormatInstance();
                                }
                                lowBits = bits.readBits(16);
                                highBits = (firstByte & 0x1f) << 16;
                            }
                            eciValue = lowBits | highBits;
                        }
                        // The chosen character set applies to the byte segments that follow, until
                        // another ECI replaces it.
                        currentCharacterSetECI = CharacterSetECI.getCharacterSetECIByValue(eciValue);
                        if (currentCharacterSetECI == null) {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    }
                    case HANZI: {
                        int subset = bits.readBits(4);
                        int countHanzi = bits.readBits(mode.getCharacterCountBits(version));
                        // Only subset 1 is passed to the Hanzi decoder.
                        if (subset == 1) {
                            DecodedBitStreamParser.decodeHanziSegment(bits, result, countHanzi);
                        }
                        break;
                    }
                    default: {
                        // The width of the count field depends on the version, so the same mode
                        // uses different counts in small and large symbols.
                        int count = bits.readBits(mode.getCharacterCountBits(version));
                        switch (mode) {
                            case NUMERIC:
                                DecodedBitStreamParser.decodeNumericSegment(bits, result, count);
                                break;
                            case ALPHANUMERIC:
                                DecodedBitStreamParser.decodeAlphanumericSegment(bits, result, count, fc1InEffect);
                                break;
                            case BYTE:
                                DecodedBitStreamParser.decodeByteSegment(bits, result, count, currentCharacterSetECI, byteSegments, hints);
                                break;
                            case KANJI:
                                DecodedBitStreamParser.decodeKanjiSegment(bits, result, count);
                                break;
                            default:
                                throw FormatException.getFormatInstance();
                        }
                        break;
                    }
                }
            } while (mode != Mode.TERMINATOR);
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException raised while reading bits or modes is turned into a
            // FormatException, so callers see only the two declared exceptions.
            throw FormatException.getFormatInstance();
        }
        // A list that stays empty is reported as null, and the error-correction level is passed as
        // its name.
        return new DecoderResult(resultBytes, result.toString(), byteSegments.isEmpty() ? null : byteSegments,
                ecLevel.toString(), symbolSequence, parityData);
    }

    /**
     * Tries the matrix as read, then once more after remasking and mirroring it, and returns the
     * first result that decodes.
     */
    public final DecoderResult decodeWithRetry(QrInput qrInput, Map hints) throws FormatException, ChecksumException {
        BitMatrixParser bitMatrixParser = new BitMatrixParser(qrInput);
        FormatException fe = null;
        ChecksumException ce = null;
        try {
            return decodeMatrix(bitMatrixParser, hints);
        } catch (FormatException | ChecksumException e) {
            // Exactly one of the two is non-null after the first failure, and it is the one thrown
            // if the retry also fails.
            fe = e instanceof FormatException ? (FormatException) e : null;
            ce = e instanceof ChecksumException ? (ChecksumException) e : null;
        }

        try {
            // Retry on the mirrored matrix
            bitMatrixParser.remask();

            // Clearing the parsed version and format forces the next reads to look at the matrix
            // again with mirror set, rather than reuse the first pass.
            bitMatrixParser.parsedVersion = null;
            bitMatrixParser.parsedFormatInfo = null;
            bitMatrixParser.mirror = true;

            // Re-read version and format information, then mirror the bits
            bitMatrixParser.readVersion();
            bitMatrixParser.readFormatInformation();
            bitMatrixParser.mirror();

            DecoderResult result = decodeMatrix(bitMatrixParser, hints);

            // Mark the result as decoded from a mirrored code
            result.metadata = new e_2();
            return result;
        } catch (FormatException | ChecksumException e) {
            // Throw the original exception
            if (fe != null) {
                // A failure of the retry is swallowed so callers see why the matrix failed as
                // read, not why the mirrored form failed.
                throw fe;
            }
            throw ce;
        }
    }


    /**
     * @param received received codewords
     * @param twoS     number of error-correction codewords available
     */
    public final void correctErrors(int[] received, int twoS) throws ReedSolomonException {
        // Reed-Solomon decoding in place: syndromes, then the Euclidean algorithm for the locator
        // and evaluator, a root search for locations and the Forney formula for magnitudes.
        GaloisPolynomial poly = new GaloisPolynomial((GaloisField) holder, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            GaloisField field = (GaloisField) holder;
            // Syndrome i is the received polynomial at field element generatorBase + i; storing it
            // at index twoS - 1 - i reverses the order, putting the i = 0 syndrome last.
            int evalResult = poly.evaluateAt(field.expTable[field.generatorBase + i]);
            syndromeCoefficients[syndromeCoefficients.length - 1 - i] = evalResult;
            if (evalResult != 0) {
                noError = false;
            }
        }
        // All syndromes zero means the block has no detectable errors and received stays
        // unchanged.
        if (noError) {
            return;
        }
        GaloisPolynomial syndrome = new GaloisPolynomial((GaloisField) holder, syndromeCoefficients);

        // r0 starts as the monomial of degree twoS with coefficient 1 and r1 as the syndrome; the
        // code takes coefficients.length - 1 as the degree throughout.
        GaloisPolynomial r0 = ((GaloisField) holder).buildMonomial(twoS, 1);
        GaloisPolynomial r1 = syndrome;

        if (r0.coefficients.length - 1 < r1.coefficients.length - 1) {
            GaloisPolynomial swap = r0;
            r0 = r1;
            r1 = swap;
        }

        GaloisPolynomial t0 = ((GaloisField) holder).zero;
        GaloisPolynomial t1 = ((GaloisField) holder).one;

        // Euclidean algorithm
        while (r1.coefficients.length - 1 >= twoS / 2) {
            // The outer loop runs while r1 still has degree at least twoS / 2; with twoS = 10 it
            // stops once the degree drops below 5.
            if (r1.isZero()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }

            // r2 collects the quotient of r0 by r1, built one monomial at a time by long division.
            GaloisPolynomial r2 = ((GaloisField) holder).zero;

            int degreeDifference = r1.coefficients.length - 1;
            int denominatorLeadingCoefficient = r1.getCoefficient(degreeDifference);
            int inverseDenominatorLeadingCoefficient = ((GaloisField) holder).inverse(denominatorLeadingCoefficient);

            // Each step removes the leading term of r0 by subtracting r1 scaled by the
            // leading-coefficient ratio, leaving the remainder in r0.
            while (r0.coefficients.length - 1 >= r1.coefficients.length - 1 && !r0.isZero()) {
                degreeDifference = r0.coefficients.length - 1 - (r1.coefficients.length - 1);
                int scale = ((GaloisField) holder).multiply(r0.getCoefficient(r0.coefficients.length - 1), inverseDenominatorLeadingCoefficient);
                r2 = r2.addOrSubtract(((GaloisField) holder).buildMonomial(degreeDifference, scale));
                r0 = r0.addOrSubtract(r1.multiplyByMonomial(degreeDifference, scale));
            }

            // In a field of characteristic two addition and subtraction coincide, so one call
            // updates t as quotient times t1 plus t0.
            t0 = r2.multiply(t1).addOrSubtract(t0);

            // A remainder whose degree did not fall below the divisor's means the division did not
            // reduce, which the code treats as an internal error.
            if (r0.coefficients.length - 1 < r1.coefficients.length - 1) {
                GaloisPolynomial swap = r0;
                r0 = r1;
                r1 = swap;

                swap = t0;
                t0 = t1;
                t1 = swap;
            } else {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
        }

        // sigma and omega are divided by the constant term of t1, so sigma ends with constant term
        // 1; a zero constant term cannot be normalized.
        int constantCoefficientOfT1 = t1.getCoefficient(0);
        if (constantCoefficientOfT1 == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }

        int inverse = ((GaloisField) holder).inverse(constantCoefficientOfT1);
        GaloisPolynomial[] sigmaOmega = new GaloisPolynomial[]{t1.multiplyByScalar(inverse), r1.multiplyByScalar(inverse)};
        GaloisPolynomial sigma = sigmaOmega[0];
        GaloisPolynomial omega = sigmaOmega[1];

        // Error locations are the inverses of the roots of sigma
        int numErrors = sigma.coefficients.length - 1;
        int[] errorLocations;
        // With one error sigma is 1 + c·x, whose root inverts to c itself, so the location is read
        // straight from the coefficient.
        if (numErrors == 1) {
            errorLocations = new int[]{sigma.getCoefficient(1)};
        } else {
            errorLocations = new int[numErrors];
            int found = 0;
            // Otherwise every nonzero field element is tried as a root, and each root's inverse is
            // an error location; the search stops once numErrors roots are found.
            for (int i = 1; i < ((GaloisField) holder).size && found < numErrors; i++) {
                if (sigma.evaluateAt(i) == 0) {
                    errorLocations[found] = ((GaloisField) holder).inverse(i);
                    found++;
                }
            }
            // Fewer roots than the degree of sigma means the errors exceed what this block can
            // correct.
            if (found != numErrors) {
                throw new ReedSolomonException("Error locator degree does not match number of roots");
            }
        }

        int errorCount = errorLocations.length;
        int[] errorMagnitudes = new int[errorCount];
        for (int i = 0; i < errorCount; i++) {
            int xiInverse = ((GaloisField) holder).inverse(errorLocations[i]);
            int denominator = 1;
            for (int j = 0; j < errorCount; j++) {
                if (i != j) {
                    int term = ((GaloisField) holder).multiply(errorLocations[j], xiInverse);
                    // Adding 1 in a field of characteristic two flips the lowest bit, so term 6
                    // becomes 7 and term 7 becomes 6.
                    int termPlusOne = (term & 1) == 0 ? term | 1 : term & ~1;
                    denominator = ((GaloisField) holder).multiply(denominator, termPlusOne);
                }
            }
            // Forney: the magnitude is omega at the inverse location divided by the product of (1
            // + Xj / Xi) over the other locations.
            errorMagnitudes[i] = ((GaloisField) holder).multiply(omega.evaluateAt(xiInverse), ((GaloisField) holder).inverse(denominator));
            GaloisField field = (GaloisField) holder;
            // A nonzero generator base shifts the syndromes, so each magnitude is scaled once more
            // by the inverse location.
            if (field.generatorBase != 0) {
                errorMagnitudes[i] = field.multiply(errorMagnitudes[i], xiInverse);
            }
        }

        for (int i = 0; i < errorLocations.length; i++) {
            GaloisField field = (GaloisField) holder;
            int location = errorLocations[i];
            // A zero location has no logarithm, so it cannot be mapped to a position.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // The logarithm of the location counts from the end of the block: in a 26-codeword
            // block a location with log 3 is position 22.
            int position = received.length - 1 - field.logTable[location];

            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            // XOR applies the correction, since adding the error magnitude again cancels it in
            // this field.
            received[position] ^= errorMagnitudes[i];
        }
    }

    /**
     * Builds one shared ExecutorHolder with a single-thread executor and a
     * MemberTransactionQueryListener on first use, then caches it in holder so later calls return
     * it directly.
     */
    public final ExecutorHolder getSharedInstance() {
        if ((ExecutorHolder) holder == null) {
            if (ExecutorHolder.instance == null) {
                ExecutorHolder.instance = new ExecutorHolder();
                ExecutorHolder.instance.executor = Executors.newSingleThreadExecutor();
                ExecutorHolder.instance.callback = new MemberTransactionQueryListener();
            }
            holder = ExecutorHolder.instance; // Assign to the holder
        }
        return (ExecutorHolder) holder;
    }

    /**
     * Returns a new map holding only the Authorization header, whose value is the Bearer prefix
     * joined to the token by InputUtils.concat.
     */
    public final Map authHeaders(String str) {
        String sb = InputUtils.concat("Bearer ", str);
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", sb);
        // Only the header name is logged; the value is replaced by a placeholder.
        Log.d("BaseApi", String.format("%s :%s", "Authorization", "<redacted>"));
        return hashMap;
    }

    /**
     * Reads every stored entry, reverses the Base64 encoding of saveConfig, and merges the result
     * into the in-memory map.
     */
    public final void loadConfig(Context context) {
        SdkPrefs sdkPrefs = (SdkPrefs) (PrefsStore) holder;

        Objects.requireNonNull(sdkPrefs);
        SharedPreferences sharedPreferences = context.getSharedPreferences("SdkPrefs", 0);
        HashMap hashMap = new HashMap();

        // Each stored value is cast to String, so entries saved by anything other than saveConfig
        // in another type would throw ClassCastException.
        Map<String, ?> all = sharedPreferences.getAll();
        HashMap hashMap2 = new HashMap();
        for (String str : all.keySet()) {
            String str2 = (String) all.get(str);
            hashMap2.put(new String(Base64.decode(str.getBytes(Charset.defaultCharset()), Base64.NO_WRAP)),
                    new String(Base64.decode(str2.getBytes(Charset.defaultCharset()), Base64.NO_WRAP)));
        }

        for (Map.Entry entry : (Set<Map.Entry>) hashMap2.entrySet()) {
            hashMap.put((String) entry.getKey(), String.valueOf(entry.getValue()));
        }

        // Putting the in-memory values last lets them win over stored ones for the same key, so a
        // value set before loading survives the load.
        hashMap.putAll(sdkPrefs.values);
        sdkPrefs.values.putAll(hashMap);
    }

    /**
     * Serializes the message into the held stream and always closes that stream, whether writing
     * succeeds or throws.
     */
    public final void writeTo(b8_2 message) throws IOException {
        try {
            OutputStream outputStream = (OutputStream) holder;
            Objects.requireNonNull(message);
            int size = message.s();
            Logger logger = re_2.b;
            // The buffer size is taken from the message's s() but capped at 4096, so large
            // messages do not get a buffer of their full size.
            if (size > 4096) {
                size = 4096;
            }
            qe_2 codedOutput = new qe_2(outputStream, size);
            message.e(codedOutput);
            // The codedOutput's A() runs only when its f field is above zero.
            if (codedOutput.f > 0) {
                codedOutput.A();
            }
        } finally {
            ((OutputStream) holder).close();
        }
    }

    /**
     * Each call adds one to the counter held by a type 15 instance.
     */
    @Override
    public final void b() {
        ((AtomicLong) holder).getAndAdd(1L);
    }

    /**
     * TextUtils.isEmpty is true for null and for an empty string, and only those reach the o call
     * with origin auto and name _err.
     */
    @Override
    public final void c(String str, Bundle bundle) {
        if (!TextUtils.isEmpty(str)) {
            Objects.requireNonNull((r5_2) holder);
            m4_2.k();
            throw null;
        }
        ((r5_2) holder).o("auto", "_err", bundle);
    }

    /**
     * The message is mapped to a Status by StatusMapper and handed to the c method of the held
     * object.
     */
    @Override
    public final void d(String str) {
        Status from = StatusMapper.fromMessage(str);
        db_2 taskCompletionSource = (db_2) holder;
        taskCompletionSource.c(from);
    }

    /**
     * The failure is logged and the handler still receives a result, a RecaptchaResponse with both
     * fields null, so the waiting flow goes on without a token.
     */
    @Override
    public final void onRecaptchaFailed(Exception exc) {
        RecaptchaLogger recaptchaLogger = RecaptchaLogger.INSTANCE;
        Log.e("d0", String.format("Failed to get reCAPTCHA token with error [%s]- calling backend without app verification", exc.getMessage()));
        ResultHandler resultHandler = (ResultHandler) holder;
        resultHandler.setResult(new RecaptchaResponse(null, null));
    }

    /**
     * Copies the observer set into a new list before passing it on, so later changes to the set do
     * not alter the list handed to Tasks.combine.
     */
    @Override
    public final Object collectList(Task task) {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll((Collection) holder); // Access holder's LinkedHashSet

        return Tasks.combine(arrayList);
    }

    /**
     * The returned iterator is built from the splitter and the input sequence.
     */
    @Override
    public final Iterator g(k_2 splitter, CharSequence charSequence) {
        return new oe_2(splitter, charSequence);
    }

    /**
     * The bundle is recorded with origin clx under the name _ae.
     */
    @Override
    public final void logAppEvent(Bundle bundle) {
        ((EventRecorder) holder).logEvent("clx", "_ae", bundle);
    }

    /**
     * Synchronized on this helper, so removals do not overlap with other synchronized calls on the
     * same instance; the set comes from a type 16 instance.
     */
    public final synchronized void removeListener(SessionObserver listener) {

        Set<SessionObserver> branchSessionListened = (Set<SessionObserver>) holder;
        branchSessionListened.remove(listener);
    }

    /**
     * Only the exact string TEST picks the test host; any other value, including null or lowercase
     * test, yields the production host.
     */
    public final String getBaseUrl(String environment) {
        if ("TEST".equals(environment)) {
            return "https://test.cashfree.com/";
        }
        return "https://www.cashfree.com/";
    }

    /**
     * A missing key and a key stored with a null value both return defaultValue.
     */
    public final String getConfigOrDefault(String key, String defaultValue) {
        SdkPrefs sdkPrefs = (SdkPrefs) (PrefsStore) holder;
        String value = sdkPrefs.values.get(key);
        return value != null ? value : defaultValue;
    }


    /**
     * Removes order, customer, card and payment keys from the in-memory store; nothing here
     * touches SharedPreferences, so the file changes only when saveConfig next runs.
     */
    public final void clearSession() {
        ((SdkPrefs) (PrefsStore) holder).remove("selectedApp");
        ((SdkPrefs) (PrefsStore) holder).remove("paymentCode");
        ((SdkPrefs) (PrefsStore) holder).remove("tokenData");
        ((SdkPrefs) (PrefsStore) holder).remove("token");
        ((SdkPrefs) (PrefsStore) holder).remove("transactionId");
        ((SdkPrefs) (PrefsStore) holder).remove("source");
        ((SdkPrefs) (PrefsStore) holder).remove("orientation");
        ((SdkPrefs) (PrefsStore) holder).remove("lastOrderID");
        ((SdkPrefs) (PrefsStore) holder).remove("lastTokenData");
        ((SdkPrefs) (PrefsStore) holder).remove("phonePeVersionCode");
        ((SdkPrefs) (PrefsStore) holder).remove("selectedApp");
        ((SdkPrefs) (PrefsStore) holder).remove("upiClientPackage");

        SdkPrefs sdkPrefs = (SdkPrefs) (PrefsStore) holder;
        sdkPrefs.remove("app-sdk");
        sdkPrefs.remove("orderId");
        sdkPrefs.remove("orderAmount");
        sdkPrefs.remove("orderNote");
        sdkPrefs.remove("customerName");
        sdkPrefs.remove("customerPhone");
        sdkPrefs.remove("customerEmail");
        sdkPrefs.remove("notifyUrl");
        sdkPrefs.remove("paymentModes");
        sdkPrefs.remove("orderCurrency");

        sdkPrefs.remove("vendorSplit");
        sdkPrefs.remove("paymentOption");

        // Card entries are never written by saveConfig, so removing them here is what clears them
        // from memory.
        sdkPrefs.remove("card_number");
        sdkPrefs.remove("card_holder");
        sdkPrefs.remove("card_expiryMonth");
        sdkPrefs.remove("card_expiryYear");
        sdkPrefs.remove("card_cvv");


        sdkPrefs.remove("paymentCode");
        sdkPrefs.remove("paymentCode");
        sdkPrefs.remove("paymentCode");
        sdkPrefs.remove("upi_vpa");


        sdkPrefs.remove("AMAZON");
        sdkPrefs.remove("paymentModes");
        sdkPrefs.remove("paymentMode");

    }


    /**
     * Stores the value's string form, so putConfig of 10.5 stores the text 10.5 and a null object
     * stores the text null.
     */
    public final void putConfig(String str, Object obj) {
        PrefsStore sdkPrefs = (PrefsStore) this.holder;
        String valueOf = String.valueOf(obj);
        ((SdkPrefs) sdkPrefs).values.put(str, valueOf);
    }
}

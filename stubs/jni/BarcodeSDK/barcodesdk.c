/*
 * Stand-in for the AAMVA barcode library "BarcodeSDK" (libBarcodeSDK.so), which no registry
 * serves. It reads and writes the text of a driver's licence / identification card PDF417 barcode
 * as the AAMVA card design standard lays it out: the header ("@", the data element separator LF,
 * the record separator RS, the segment terminator CR, "ANSI ", issuer number, version,
 * jurisdiction version, number of entries), the subfile designators (type, offset, length) and
 * the subfiles (type, then elements: a 3-letter id and its value, separated by LF, ended by CR).
 * It checks the layout and the mandatory elements, and gives the fields in the forms that
 * AAMVADecoder asks for. Decoding needs no configuration file (the path given is kept).
 */
#include <ctype.h>
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    const char *id, *detail, *lengthType, *cardType;
    int maxLength, mandatory;
} field_def;

static const field_def FIELDS[] = {
    {"DCA", "Jurisdiction-specific vehicle class", "V", "DL", 6, 1},
    {"DCB", "Jurisdiction-specific restriction codes", "V", "DL", 12, 1},
    {"DCD", "Jurisdiction-specific endorsement codes", "V", "DL", 5, 1},
    {"DBA", "Document expiration date", "F", "DL/ID", 8, 1},
    {"DCS", "Customer family name", "V", "DL/ID", 40, 1},
    {"DAC", "Customer first name", "V", "DL/ID", 40, 1},
    {"DAD", "Customer middle name(s)", "V", "DL/ID", 40, 0},
    {"DCT", "Customer given names", "V", "DL/ID", 80, 0},
    {"DCU", "Name suffix", "V", "DL/ID", 5, 0},
    {"DBD", "Document issue date", "F", "DL/ID", 8, 1},
    {"DBB", "Date of birth", "F", "DL/ID", 8, 1},
    {"DBC", "Physical description - sex", "F", "DL/ID", 1, 1},
    {"DAY", "Physical description - eye color", "F", "DL/ID", 3, 0},
    {"DAZ", "Hair color", "V", "DL/ID", 12, 0},
    {"DAU", "Physical description - height", "F", "DL/ID", 6, 0},
    {"DAW", "Physical description - weight (pound)", "F", "DL/ID", 3, 0},
    {"DAX", "Physical description - weight (kilogram)", "F", "DL/ID", 3, 0},
    {"DAG", "Address - street 1", "V", "DL/ID", 35, 1},
    {"DAH", "Address - street 2", "V", "DL/ID", 35, 0},
    {"DAI", "Address - city", "V", "DL/ID", 20, 1},
    {"DAJ", "Address - jurisdiction code", "F", "DL/ID", 2, 1},
    {"DAK", "Address - postal code", "F", "DL/ID", 11, 1},
    {"DAQ", "Customer ID number", "V", "DL/ID", 25, 1},
    {"DCF", "Document discriminator", "V", "DL/ID", 25, 1},
    {"DCG", "Country identification", "F", "DL/ID", 3, 1},
    {"DCL", "Race / ethnicity", "V", "DL/ID", 3, 0},
    {"DDA", "Compliance type", "F", "DL/ID", 1, 0},
    {"DDD", "Limited duration document indicator", "F", "DL/ID", 1, 0},
    {"DDK", "Organ donor indicator", "F", "DL/ID", 1, 0},
    {"DDL", "Veteran indicator", "F", "DL/ID", 1, 0},
};
#define NFIELDS (int)(sizeof FIELDS / sizeof FIELDS[0])

static const field_def *definition(const char *id)
{
    for (int i = 0; i < NFIELDS; i++)
        if (strncmp(FIELDS[i].id, id, 3) == 0)
            return &FIELDS[i];
    return NULL;
}

#define MAX_ITEMS 128
typedef struct { char type[3]; int offset, length; } subfile_t;
typedef struct { char id[4]; char *value; char *error; int offset; } element_t;

static struct {
    char compliance[2], elementSep[2], recordSep[2], segmentTerm[2], fileType[6], issuer[7], version[3], jurVersion[3];
    int entries, headerLength;
    subfile_t subfiles[MAX_ITEMS];
    int nsubfiles;
    element_t elements[MAX_ITEMS];
    int nelements;
    char *errors[MAX_ITEMS];
    int nerrors;
    char *configPath;
} D;

static void add_error(const char *fmt, const char *arg)
{
    if (D.nerrors >= MAX_ITEMS)
        return;
    char text[160];
    snprintf(text, sizeof text, fmt, arg);
    D.errors[D.nerrors++] = strdup(text);
}

static void reset(void)
{
    for (int i = 0; i < D.nelements; i++) {
        free(D.elements[i].value);
        free(D.elements[i].error);
    }
    for (int i = 0; i < D.nerrors; i++)
        free(D.errors[i]);
    char *config = D.configPath;
    memset(&D, 0, sizeof D);
    D.configPath = config;
}

static int number(const char *s, int n)
{
    int v = 0;
    for (int i = 0; i < n; i++) {
        if (!isdigit((unsigned char)s[i]))
            return -1;
        v = v * 10 + (s[i] - '0');
    }
    return v;
}

static void copy(char *dst, const char *src, int n)
{
    memcpy(dst, src, n);
    dst[n] = 0;
}

/* The elements of one subfile, from just after its type to its segment terminator. */
static void parse_subfile(const char *text, int len, int start, int end)
{
    int i = start;
    while (i < end && D.nelements < MAX_ITEMS) {
        int j = i;
        while (j < end && text[j] != '\n' && text[j] != '\r')
            j++;
        if (j - i >= 3) {
            element_t *e = &D.elements[D.nelements++];
            copy(e->id, text + i, 3);
            int vl = j - i - 3;
            while (vl > 0 && text[i + 3 + vl - 1] == ' ')
                vl--;
            e->value = malloc(vl + 1);
            copy(e->value, text + i + 3, vl);
            e->offset = i;
            const field_def *def = definition(e->id);
            char error[96] = "";
            if (def && vl > def->maxLength)
                snprintf(error, sizeof error, "Value longer than %d characters", def->maxLength);
            else if (def && def->lengthType[0] == 'F' && vl != def->maxLength && strcmp(e->id, "DAK") && strcmp(e->id, "DAU"))
                snprintf(error, sizeof error, "Fixed length of %d characters expected", def->maxLength);
            e->error = strdup(error);
        }
        if (j < len && text[j] == '\r')
            break;
        i = j + 1;
    }
}

static void decode(const char *text)
{
    reset();
    int len = (int)strlen(text);
    if (len < 21 || text[0] != '@') {
        add_error("%s", "Not an AAMVA barcode: no compliance indicator");
        return;
    }
    copy(D.compliance, text, 1);
    copy(D.elementSep, text + 1, 1);
    copy(D.recordSep, text + 2, 1);
    copy(D.segmentTerm, text + 3, 1);
    if (text[1] != '\n' || text[2] != 0x1e || text[3] != '\r')
        add_error("%s", "Unexpected separators in the header");
    copy(D.fileType, text + 4, 5);
    if (strcmp(D.fileType, "ANSI ") != 0 && strcmp(D.fileType, "AAMVA") != 0)
        add_error("Unknown file type '%s'", D.fileType);
    copy(D.issuer, text + 9, 6);
    copy(D.version, text + 15, 2);
    int version = number(D.version, 2);
    int pos = 17;
    if (version >= 2) {
        copy(D.jurVersion, text + pos, 2);
        pos += 2;
    }
    D.entries = number(text + pos, 2);
    pos += 2;
    if (version < 0 || D.entries < 1) {
        add_error("%s", "Invalid version or number of entries in the header");
        return;
    }
    for (int k = 0; k < D.entries && D.nsubfiles < MAX_ITEMS; k++, pos += 10) {
        if (pos + 10 > len) {
            add_error("%s", "Header shorter than its subfile designators");
            return;
        }
        subfile_t *s = &D.subfiles[D.nsubfiles++];
        copy(s->type, text + pos, 2);
        s->offset = number(text + pos + 2, 4);
        s->length = number(text + pos + 6, 4);
    }
    D.headerLength = pos;
    for (int k = 0; k < D.nsubfiles; k++) {
        subfile_t *s = &D.subfiles[k];
        int at = s->offset;
        /* an offset that misses its subfile: the type is looked for after the header */
        if (at < 0 || at + 2 > len || strncmp(text + at, s->type, 2) != 0) {
            const char *found = strstr(text + D.headerLength, s->type);
            if (!found) {
                add_error("Subfile %s not found", s->type);
                continue;
            }
            add_error("Subfile %s not at its offset", s->type);
            at = (int)(found - text);
        }
        parse_subfile(text, len, at + 2, len);
    }
    /* DL subfiles need every mandatory element, ID cards those not only for driving */
    int dl = D.nsubfiles > 0 && strcmp(D.subfiles[0].type, "DL") == 0;
    for (int f = 0; f < NFIELDS; f++) {
        if (!FIELDS[f].mandatory || (!dl && strcmp(FIELDS[f].cardType, "DL") == 0))
            continue;
        int present = 0;
        for (int i = 0; i < D.nelements; i++)
            present |= strcmp(D.elements[i].id, FIELDS[f].id) == 0
                    /* older versions give the first name among the given names */
                    || (strcmp(FIELDS[f].id, "DAC") == 0 && strcmp(D.elements[i].id, "DCT") == 0);
        if (!present)
            add_error("Missing mandatory element %s", FIELDS[f].id);
    }
}

static const char *value(const char *id)
{
    for (int i = 0; i < D.nelements; i++)
        if (strcmp(D.elements[i].id, id) == 0)
            return D.elements[i].value;
    return "";
}

static jstring str(JNIEnv *env, const char *s)
{
    return (*env)->NewStringUTF(env, s ? s : "");
}

/* Dates are MMDDCCYY in the USA and CCYYMMDD in Canada. */
static jobject date(JNIEnv *env, const char *id)
{
    const char *v = value(id);
    if (strlen(v) != 8)
        return NULL;
    int canada = strcmp(value("DCG"), "CAN") == 0;
    int y = canada ? number(v, 4) : number(v + 4, 4);
    int m = canada ? number(v + 4, 2) : number(v, 2);
    int d = canada ? number(v + 6, 2) : number(v + 2, 2);
    if (y < 0 || m < 1 || m > 12 || d < 1 || d > 31)
        return NULL;
    jclass c = (*env)->FindClass(env, "com/dramevik/aamva/model/Date");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(III)V"), y, m, d);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_dramevik_aamva_AAMVADecoder_##name
#define STRING_FIELD(name, id) NATIVE(jstring, name)(JNIEnv *env, jobject thiz) { return str(env, value(id)); }

NATIVE(void, DecoderInitWithPDF417)(JNIEnv *env, jobject thiz, jstring barcode)
{
    const char *s = barcode ? (*env)->GetStringUTFChars(env, barcode, NULL) : NULL;
    decode(s ? s : "");
    if (s)
        (*env)->ReleaseStringUTFChars(env, barcode, s);
}

/* The 2D barcode information is what DecoderInitWithPDF417 read; nothing more to do. */
NATIVE(void, DecoderSet2DBarcodeInfo)(JNIEnv *env, jobject thiz) {}

NATIVE(void, DecoderSetConfigPath)(JNIEnv *env, jobject thiz, jstring path)
{
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    free(D.configPath);
    D.configPath = strdup(s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

NATIVE(void, DecoderSetHeaderInfo)(JNIEnv *env, jobject thiz, jobject header)
{
    jclass c = (*env)->GetObjectClass(env, header);
    jmethodID m = (*env)->GetMethodID(env, c, "setInfo",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;II)V");
    (*env)->CallVoidMethod(env, header, m, str(env, D.compliance), str(env, D.recordSep), str(env, D.segmentTerm),
                           str(env, D.elementSep), str(env, D.fileType), str(env, D.issuer), str(env, D.version),
                           str(env, D.jurVersion), D.entries, D.headerLength);
}

NATIVE(jint, DecoderGetVectorLength)(JNIEnv *env, jobject thiz, jstring type)
{
    const char *s = (*env)->GetStringUTFChars(env, type, NULL);
    int n = strcmp(s, "subfileHeaders") == 0 ? D.nsubfiles
          : strcmp(s, "dataElements") == 0 ? D.nelements
          : strcmp(s, "errors") == 0 ? D.nerrors : 0;
    (*env)->ReleaseStringUTFChars(env, type, s);
    return n;
}

NATIVE(void, DecoderSetSubfileHeaderInfo)(JNIEnv *env, jobject thiz, jobject info, jint i)
{
    if (i < 0 || i >= D.nsubfiles)
        return;
    jclass c = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, c, "setInfo", "(Ljava/lang/String;II)V"),
                           str(env, D.subfiles[i].type), D.subfiles[i].offset, D.subfiles[i].length);
}

NATIVE(void, DecoderSetDataElements)(JNIEnv *env, jobject thiz, jobject element, jint i)
{
    if (i < 0 || i >= D.nelements)
        return;
    element_t *e = &D.elements[i];
    const field_def *def = definition(e->id);
    jclass c = (*env)->GetObjectClass(env, element);
    jmethodID m = (*env)->GetMethodID(env, c, "setInfo",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V");
    (*env)->CallVoidMethod(env, element, m, str(env, e->id), str(env, e->value), str(env, e->error), e->offset,
                           str(env, def ? def->id : e->id), str(env, def ? def->detail : "Jurisdiction-specific element"),
                           str(env, def ? def->lengthType : "V"), str(env, def ? def->cardType : "DL/ID"),
                           (jboolean)(def && def->mandatory));
}

NATIVE(jstring, DecoderGetErrors)(JNIEnv *env, jobject thiz, jint i)
{
    return str(env, i >= 0 && i < D.nerrors ? D.errors[i] : "");
}

STRING_FIELD(DecoderGetLastName, "DCS")
STRING_FIELD(DecoderGetMiddleName, "DAD")
STRING_FIELD(DecoderGetSuffix, "DCU")
STRING_FIELD(DecoderGetAddressLine1, "DAG")
STRING_FIELD(DecoderGetAddressLine2, "DAH")
STRING_FIELD(DecoderGetCity, "DAI")
STRING_FIELD(DecoderGetState, "DAJ")
STRING_FIELD(DecoderGetPostalCode, "DAK")
STRING_FIELD(DecoderGetDLNumber, "DAQ")
STRING_FIELD(DecoderGetEndorsements, "DCD")
STRING_FIELD(DecoderGetRestrictionCode, "DCB")
STRING_FIELD(DecoderGetDocDiscriminator, "DCF")
STRING_FIELD(DecoderGetRace, "DCL")
STRING_FIELD(DecoderGetCountry, "DCG")
STRING_FIELD(DecoderGetClassType, "DCA")
STRING_FIELD(DecoderGetComplianceType, "DDA")
STRING_FIELD(DecoderGetDateOfBirthString, "DBB")
STRING_FIELD(DecoderGetIssueDateString, "DBD")
STRING_FIELD(DecoderGetExpirationDateString, "DBA")

/* The first name, or the first of the given names of older versions. */
NATIVE(jstring, DecoderGetFirstName)(JNIEnv *env, jobject thiz)
{
    const char *first = value("DAC");
    if (*first)
        return str(env, first);
    char given[81];
    snprintf(given, sizeof given, "%s", value("DCT"));
    given[strcspn(given, " ,")] = 0;
    return str(env, given);
}

NATIVE(jstring, DecoderGetSex)(JNIEnv *env, jobject thiz)
{
    const char *s = value("DBC");
    return str(env, strcmp(s, "1") == 0 || strcmp(s, "M") == 0 ? "M" : strcmp(s, "2") == 0 || strcmp(s, "F") == 0 ? "F" : "X");
}

NATIVE(jobject, DecoderGetDateOfBirth)(JNIEnv *env, jobject thiz) { return date(env, "DBB"); }
NATIVE(jobject, DecoderGetIssueDate)(JNIEnv *env, jobject thiz) { return date(env, "DBD"); }
NATIVE(jobject, DecoderGetExpirationDate)(JNIEnv *env, jobject thiz) { return date(env, "DBA"); }

/* Street, second street, city, state, then none, five or all the digits of the postal code. */
NATIVE(jstring, DecoderGetFullAddress)(JNIEnv *env, jobject thiz, jint format)
{
    char postal[16] = "";
    const char *p = value("DAK");
    int digits = (int)strspn(p, "0123456789");
    if (format == 1)
        snprintf(postal, sizeof postal, " %.5s", p);
    else if (format == 2 && digits > 5)
        snprintf(postal, sizeof postal, " %.5s-%.*s", p, digits - 5 > 4 ? 4 : digits - 5, p + 5);
    else if (format == 2)
        snprintf(postal, sizeof postal, " %s", p);
    char address[200];
    const char *street2 = value("DAH");
    snprintf(address, sizeof address, "%s%s%s, %s, %s%s", value("DAG"), *street2 ? ", " : "", street2,
             value("DAI"), value("DAJ"), postal);
    return str(env, address);
}

/* The height in inches ("070 IN") or centimetres ("178 cm"), as millimetres. */
static int height_mm(void)
{
    const char *h = value("DAU");
    int n = number(h, 3);
    if (n < 0)
        return 0;
    return strstr(h, "IN") || strstr(h, "in") ? (int)(n * 25.4 + 0.5) : n * 10;
}

NATIVE(jint, DecoderGetHeight)(JNIEnv *env, jobject thiz, jint unit)
{
    int mm = height_mm();
    return unit == 0 ? (mm + 5) / 10 : unit == 1 ? mm : (int)(mm / 25.4 + 0.5);
}

NATIVE(jobject, DecoderGetHeightImperialRepresentation)(JNIEnv *env, jobject thiz)
{
    int inches = (int)(height_mm() / 25.4 + 0.5);
    jclass c = (*env)->FindClass(env, "com/dramevik/aamva/model/ImperialHeight");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(II)V"), inches / 12, inches % 12);
}

/* Kilograms (Metric) or pounds (Imperial), from whichever the barcode gives. */
NATIVE(jint, DecoderGetWeight)(JNIEnv *env, jobject thiz, jint unit)
{
    int lb = number(value("DAW"), 3), kg = number(value("DAX"), 3);
    if (unit == 2)
        return lb >= 0 ? lb : kg >= 0 ? (int)(kg * 2.20462 + 0.5) : 0;
    return kg >= 0 ? kg : lb >= 0 ? (int)(lb / 2.20462 + 0.5) : 0;
}

static const char *COLORS[][2] = {
    {"BLK", "Black"}, {"BLU", "Blue"}, {"BRO", "Brown"}, {"GRY", "Gray"}, {"GRN", "Green"}, {"HAZ", "Hazel"},
    {"MAR", "Maroon"}, {"PNK", "Pink"}, {"DIC", "Dichromatic"}, {"BAL", "Bald"}, {"BLN", "Blond"},
    {"RED", "Red"}, {"SDY", "Sandy"}, {"WHI", "White"}, {"UNK", "Unknown"},
};

static jstring color(JNIEnv *env, const char *id, int format)
{
    const char *v = value(id);
    if (format == 0)
        return str(env, v);
    if (format == 3)
        return str(env, "");
    char code[4] = "";
    for (int i = 0; i < 3 && v[i]; i++)
        code[i] = (char)toupper((unsigned char)v[i]);
    for (size_t i = 0; i < sizeof COLORS / sizeof COLORS[0]; i++)
        if (strcmp(code, COLORS[i][0]) == 0)
            return str(env, format == 1 ? COLORS[i][0] : COLORS[i][1]);
    return str(env, format == 1 ? "UNK" : "Unknown");
}

NATIVE(jstring, DecoderGetEyeColor)(JNIEnv *env, jobject thiz, jint format) { return color(env, "DAY", format); }
NATIVE(jstring, DecoderGetHairColor)(JNIEnv *env, jobject thiz, jint format) { return color(env, "DAZ", format); }

NATIVE(jboolean, DecoderGetIsOrganDonor)(JNIEnv *env, jobject thiz) { return strcmp(value("DDK"), "1") == 0; }
NATIVE(jboolean, DecoderGetIsVeteran)(JNIEnv *env, jobject thiz) { return strcmp(value("DDL"), "1") == 0; }
/* A document is permanent unless the limited duration indicator is set. */
NATIVE(jboolean, DecoderIsDocumentPermanent)(JNIEnv *env, jobject thiz) { return strcmp(value("DDD"), "1") != 0; }

/* --- the encoder --- */

typedef struct {
    int version, validationMarker;
    char country[4];
    struct { char id[4]; int subfile; char *value; } elements[MAX_ITEMS];
    int n;
} encoder_t;

#define ENC(h) ((encoder_t *)(intptr_t)(h))
#define ENCODER(ret, name) JNIEXPORT ret JNICALL Java_com_dramevik_aamva_AAMVAEncoder_##name

static void throw_exception(JNIEnv *env, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), message);
}

ENCODER(jlong, EncoderInitVersion)(JNIEnv *env, jobject thiz, jint version, jstring country, jboolean marker)
{
    encoder_t *e = calloc(1, sizeof *e);
    e->version = version;
    e->validationMarker = marker;
    const char *s = (*env)->GetStringUTFChars(env, country, NULL);
    snprintf(e->country, sizeof e->country, "%s", s);
    (*env)->ReleaseStringUTFChars(env, country, s);
    return (jlong)(intptr_t)e;
}

ENCODER(void, EncoderAddDataElement)(JNIEnv *env, jobject thiz, jlong h, jstring fieldType, jint subfile,
                                     jstring fieldValue, jboolean truncate)
{
    encoder_t *e = ENC(h);
    const char *id = (*env)->GetStringUTFChars(env, fieldType, NULL);
    const char *v = (*env)->GetStringUTFChars(env, fieldValue, NULL);
    const field_def *def = definition(id);
    int vl = (int)strlen(v);
    char message[96] = "";
    if (strlen(id) != 3)
        snprintf(message, sizeof message, "Element id '%s' is not 3 characters", id);
    else if (strpbrk(v, "\n\r\x1e"))
        snprintf(message, sizeof message, "Value of %s holds a separator", id);
    else if (def && vl > def->maxLength && !truncate)
        snprintf(message, sizeof message, "Value of %s longer than %d characters", id, def->maxLength);
    else if (e->n >= MAX_ITEMS)
        snprintf(message, sizeof message, "Too many elements");
    if (!*message) {
        if (def && vl > def->maxLength)
            vl = def->maxLength;
        snprintf(e->elements[e->n].id, 4, "%s", id);
        e->elements[e->n].subfile = subfile;
        e->elements[e->n].value = malloc(vl + 1);
        copy(e->elements[e->n].value, v, vl);
        e->n++;
    }
    (*env)->ReleaseStringUTFChars(env, fieldType, id);
    (*env)->ReleaseStringUTFChars(env, fieldValue, v);
    if (*message)
        throw_exception(env, message);
}

/* The header, one designator a subfile used (DL before ID), then the subfiles. The encoder is not
 * given an issuer number, so 000000 stands for it. */
ENCODER(jstring, EncoderGetEncodedData)(JNIEnv *env, jobject thiz, jlong h)
{
    encoder_t *e = ENC(h);
    static const char *TYPES[] = {"DL", "ID"};
    size_t cap = 64;
    for (int i = 0; i < e->n; i++)
        cap += strlen(e->elements[i].value) + 8;
    char *body[2] = {calloc(1, cap), calloc(1, cap)};
    for (int i = 0; i < e->n; i++) {
        int s = e->elements[i].subfile == 1 ? 1 : 0;
        if (!*body[s])
            strcpy(body[s], TYPES[s]);
        else
            strcat(body[s], "\n");
        strcat(body[s], e->elements[i].id);
        strcat(body[s], e->elements[i].value);
    }
    int used = (*body[0] != 0) + (*body[1] != 0);
    if (used == 0) {
        free(body[0]);
        free(body[1]);
        throw_exception(env, "No data element added");
        return NULL;
    }
    char header[64];
    int hl = snprintf(header, sizeof header, "%sANSI 000000%02d%s%02d", e->validationMarker ? "@\n\x1e\r" : "",
                      e->version, e->version >= 2 ? "00" : "", used);
    char *out = calloc(1, cap * 2 + 64);
    strcpy(out, header);
    int offset = hl + used * 10;
    for (int s = 0; s < 2; s++) {
        if (!*body[s])
            continue;
        int len = (int)strlen(body[s]) + 1;
        char designator[32];
        snprintf(designator, sizeof designator, "%s%04d%04d", TYPES[s], offset, len);
        strcat(out, designator);
        offset += len;
    }
    for (int s = 0; s < 2; s++) {
        if (*body[s]) {
            strcat(out, body[s]);
            strcat(out, "\r");
        }
        free(body[s]);
    }
    jstring r = str(env, out);
    free(out);
    return r;
}

ENCODER(void, Clear)(JNIEnv *env, jobject thiz, jlong h)
{
    encoder_t *e = ENC(h);
    for (int i = 0; i < e->n; i++)
        free(e->elements[i].value);
    free(e);
}

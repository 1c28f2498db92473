/*
 * Stand-in for jflashgen, the native renderer library that the peer classes of
 * com.lanvadex.generator.api.peer load with System.loadLibrary("jflashgen"). The renderer is not
 * available and is not rebuilt. This plain stand-in draws nothing: it keeps the books of every object
 * the Java API builds, computes what is asked from what it was given, and reads and writes movies in
 * the plain text format described below. It implements the natives the project's Java code reaches.
 *
 * Handles. Every object is reached through an int handle (never 0 or negative) naming a table slot and
 * a generation, so a released, stale or made-up handle gives status 0. Natives return 1 on success and
 * 0 on failure, and give values through one-element arrays, filled only on success. Objects are
 * reference counted: Release drops a handle, and an object still held by another (a script's child, an
 * object placed into a script or a button, a context's parent, a text's font) stays valid. GetScript,
 * GetCommandScript, FindScript and GetParent give new handles to the same object; GetBounds,
 * GetCommandRect, CopyScript and Write give new objects, so the Buffer that Write gives outlives its
 * Script. An optional handle argument (a context's parent, a command's mask, a placement's matrix, a
 * shape's fill style) may be 0 for none.
 * One mutex serializes every call.
 *
 * Bounds are computed from what an object holds: a shape from its points; a text from its position
 * (its left edge, right edge or centre, by its alignment 0, 1 or 2), its size (the height of a line; a
 * character is half as wide, plus the spacing) and its string; an edit text from the rect it was given
 * (else as a text at 0,0); a button or script from its parts (placed objects through their start
 * placement, command clips from their rect and content; symbols are definitions and don't count).
 * Colours are "#rrggbb", "0xrrggbb" or a basic name (black white red green lime blue yellow cyan aqua
 * magenta fuchsia gray grey silver maroon navy olive purple teal orange), in any case. The static
 * Color helpers take an RGB value; GetReducedColor gives two thirds of each channel. Font metrics (in
 * units of a 1024 em) come from a TrueType or OpenType file given to SetFile or SetFftFile; without one
 * they are unknown (status 0).
 * Serial stands in for the licence check and always refuses: GetSerialNumberOK gives false,
 * GetSerialNumberExpires gives 2 (invalid), for any handle, and GetLimited gives true, whatever it was
 * given.
 * The Gif, JPEG and PNG builders' Build appends to its Buffer a short text description of the image,
 * made from the movie (a Script) and every setting given. TextBuilder's Build
 * takes a Text (or a Buffer holding a string) and appends to the Buffer given third a movie holding it.
 * The Type argument of ScriptPeer.InsertObject: 0 = the kind of the handle itself; 1 script, 2 shape,
 * 3 text, 4 edit text, 5 button, 6 sound (the handle must then be of that kind).
 *
 * The template format. Plain text, UTF-8, one item a line; leading blanks are ignored; blank lines and
 * lines starting with # are skipped. A string runs to the end of the line, from after one blank.
 * Coordinates and sizes are twips (20 a pixel).
 *
 *   movie <width> <height> <frames>          first line: the movie's size and frame count
 *   version <n>                              file version (default 5)
 *   background <#rrggbb>                     written by InsertBackgroundColor
 *   tag <string>                             written by AddTag
 *   font <file name>                         an external font file (GetExternalFontCount/File)
 *   text <x> <y> <size> <string>             a text; the string may hold {name}
 *     line <string>                          the text's next line (a string holding line breaks)
 *     set <field> <value>                    a setting: align indent leading leftmargin rightmargin
 *                                            linewidth position spacing <n>, color <#rrggbb>,
 *                                            font <bold 0|1> <italic 0|1> <name>, fontfile <path>,
 *                                            fftfile <path>
 *   symbol <name>                            a named symbol (a child script); its items up to the
 *     frames <n>                             matching end (symbols nest); its frame count (default 1)
 *     ...
 *   end
 *   command <xmin> <ymin> <xmax> <ymax> <frames>   a command clip (a child with GetIsCommand true):
 *     param <name>=<value>                   its rect and frame count; each param line is one line of
 *     label <instance name>                  its command string, the value raw (braces, commas,
 *     mask                                   backslashes and URLs stay); its instance name
 *       <shape lines>                        (SetCommandLabel); its mask (SetCommandMask);
 *     end
 *     ...                                    its own items
 *   end
 *   place <frame> <layer> <frames> [<instance name>]   an object placed by InsertObject/InsertShape,
 *     from <xoffset> <yoffset> <xscale> <yscale>      its start placement,
 *     to <xoffset> <yoffset> <xscale> <yscale>        its end placement, reached over the frames,
 *     <one object>                                     a symbol or command block, text, shape,
 *   end                                                edittext, button or sound
 *
 *   shape ... end      lines: center <x> <y>; linestyle <width> <#rrggbb|none>;
 *                      fillstyle <fill0> <fill1> (each #rrggbb or none); moveto <x> <y>;
 *                      lineto <x> <y>; curveto <controlx> <controly> <anchorx> <anchory>
 *   edittext ... end   set string <string> (line <string> for its next lines); set variable <name>;
 *                      set align|height|indent|leading|leftmargin|maxlength|props|rightmargin|
 *                      xmin|ymin|xmax|ymax <n>; set color <#rrggbb>; set font, fontfile, fftfile
 *   button ... end     set tracking|moveto|centerx|centery <n>;
 *                      part <states> <layer> ... end: from <placement>, then one object;
 *                      actions <transition flags> ... end: one action a line, its name and arguments
 *   sound              a sound
 *
 * The children of a script (GetScriptCount/GetScript) are its symbols and command clips in file order;
 * the command natives index its command clips in file order. GetCommandString gives "name=value\n" for
 * each param line. FindScript finds a symbol by name, nested ones too (status 0 when none). CopyScript
 * copies deeply. ApplyContext replaces {name} in the texts the script holds directly (not in its
 * symbols, which are processed with their own contexts, nor in placed objects) from the context and
 * its parents in one pass; {{ and }} stand for braces and an unknown name gives "", as in
 * Context.apply. InsertObject places the object itself (no copy); the frame count grows to cover it.
 * InsertFrames(frame, n) lengthens the placements that span the frame, moves later ones and adds n to
 * the frame count. Write gives the movie in this format, indented, with the placed objects and what
 * they hold; it reads back with SetBuffer. Font bytes given to LoadExternalFontBuffer are kept with the
 * font and noted in a comment line.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <limits.h>
#include <locale.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

/* Object kinds; 1 to 6 are also the Type codes of ScriptPeer.InsertObject. */
enum { K_ANY, K_SCRIPT, K_SHAPE, K_TEXT, K_EDIT, K_BUTTON, K_SOUND, K_BUFFER, K_COLOR, K_CONTEXT,
	K_MATRIX, K_RECT, K_FILL, K_LINE, K_SERIAL, K_GIF, K_JPEG, K_PNG, K_ACTION, K_FONT, K_TBUILD,
	K_PLACE };

typedef struct { char *p; size_t n, cap; } Str;
typedef struct { void **p; int n, cap; } Vec;
typedef struct Obj Obj;
struct Obj {
	int kind, refs;
	int v[16];	/* numbers, by kind (the names below; fields[] names those set by "set" lines) */
	unsigned given;	/* bit i: v[i] was set */
	float f[8];	/* Matrix: x, y offset, x, y scale; Place: start placement, end placement */
	char *s[6];	/* strings, by kind */
	Vec a, b;	/* strings: Context names and values (a); Script tags (a) and font files (b);
			   Shape outline lines (a); Action lines (a) */
	Vec items, aux;	/* objects owned and copied with it: Script texts, children and placements
			   (items), font bytes (aux); Place: the object; Button: parts, action lists (aux) */
	Obj *r[2];	/* objects shared: Context parent; Text and EditText font; Script mask, serial;
			   builders' serial */
	Str d;		/* Buffer bytes */
};
enum { S_W, S_H, S_FRAMES, S_VERSION, S_BG, S_CMD, S_DONE, S_X0, S_Y0, S_X1, S_Y1 };
enum { S_NAME, S_PARAMS, S_LABEL };
enum { P_FRAME, P_LAYER, P_COUNT, P_STATES, P_PART };
enum { T_X, T_Y, T_SIZE, T_ALIGN, T_INDENT, T_LEADING, T_LMARGIN, T_RMARGIN, T_LWIDTH, T_POS,
	T_SPACING, T_COLOR };
enum { E_ALIGN, E_HEIGHT, E_INDENT, E_LEADING, E_LMARGIN, E_MAXLEN, E_PROPS, E_RMARGIN, E_COLOR,
	E_X0, E_Y0, E_X1, E_Y1 };
enum { F_BOLD, F_ITALIC, F_ASC, F_DESC, F_LEAD, F_METRICS };	/* Font; s: name, file, fft file */
static const char *const fields[K_PLACE + 1] = {
	[K_TEXT] = "x y size align indent leading leftmargin rightmargin linewidth position spacing color",
	[K_EDIT] = "align height indent leading leftmargin maxlength props rightmargin color "
		"xmin ymin xmax ymax",
	[K_BUTTON] = "tracking centerx centery moveto",
	[K_GIF] = "width height dither smooth interlace transparent transparentsmart "
		"transparentthreshold gradient loopcount dithertype coloroptimization palettetype "
		"maxcolors quality animated",
	[K_JPEG] = "width height quality progressive",
	[K_PNG] = "width height type option dithertype interlace smooth dither gradient "
		"coloroptimization palettetype maxcolors",
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
#define LOCK pthread_mutex_lock(&mu)
static jint done(int r) { pthread_mutex_unlock(&mu); return r; }
#define J(C, M) JNIEXPORT jint JNICALL Java_com_lanvadex_generator_api_peer_##C##_##M
#define A JNIEnv *e, jclass cls

/* Memory, strings and lists. */
static void *xre(void *p, size_t n)
{
	if (!(p = realloc(p, n ? n : 1))) { fputs("jflashgen: out of memory\n", stderr); abort(); }
	return p;
}
static char *sdup(const char *s) { return s ? strcpy(xre(NULL, strlen(s) + 1), s) : NULL; }
static void push(Vec *v, void *x)
{
	if (v->n == v->cap) v->p = xre(v->p, (size_t)(v->cap = v->cap * 2 + 8) * sizeof *v->p);
	v->p[v->n++] = x;
}
static char *room(Str *o, size_t n)
{
	if (o->n + n + 1 > o->cap) o->p = xre(o->p, o->cap = (o->n + n) * 2 + 64);
	return o->p + o->n;
}
static void sput(Str *o, const char *p, size_t n)
{
	if (n) memcpy(room(o, n), p, n); else room(o, 0);
	o->p[o->n += n] = 0;
}
static void vsf(Str *o, const char *fmt, va_list ap)
{
	va_list c;
	int n;
	va_copy(c, ap);
	n = vsnprintf(NULL, 0, fmt, c);
	va_end(c);
	if (n > 0) vsnprintf(room(o, (size_t)n), (size_t)n + 1, fmt, ap), o->n += (size_t)n;
}
static void sf(Str *o, const char *fmt, ...) { va_list ap; va_start(ap, fmt); vsf(o, fmt, ap); va_end(ap); }
static void ln(Str *o, int d, const char *fmt, ...)	/* one line of output, indented by d */
{
	va_list ap;
	size_t n;
	while (d-- > 0) sput(o, "  ", 2);
	n = o->n;
	va_start(ap, fmt);
	vsf(o, fmt, ap);
	va_end(ap);
	for (; n < o->n; n++) if (o->p[n] == '\n') o->p[n] = ' ';	/* a line break in a one-line string */
	sput(o, "\n", 1);
}
static void cat(char **s, const char *a, const char *b)	/* *s = *s a b */
{
	Str o = { 0 };
	sf(&o, "%s%s%s", *s ? *s : "", a, b);
	free(*s);
	*s = o.p;
}
static int blank(const char *s) { return !s[strspn(s, " \t")]; }
static char *skip1(char *s) { return *s == ' ' || *s == '\t' ? s + 1 : s; }
static char *word(char **a)	/* the word at *a, ended; *a moves past one blank */
{
	char *w = *a, *p = w + strcspn(w, " \t");
	if (*p) *p++ = 0;
	*a = p;
	return w;
}
static int ints(const char *a, int k, int *x)	/* exactly k numbers */
{
	int i, m, n = 0;
	for (i = 0; i < k; i++, n += m)
		if (sscanf(a + n, "%d%n", x + i, &m) != 1) return 0;
	return blank(a + n);
}

/* Objects and handles. */
static Obj *mk(int kind)
{
	Obj *o = xre(NULL, sizeof *o);
	memset(o, 0, sizeof *o);
	o->kind = kind;
	switch (kind) {
	case K_SCRIPT: o->v[S_FRAMES] = 1; o->v[S_VERSION] = 5; o->v[S_BG] = -1; break;
	case K_COLOR: o->v[1] = 255; break;
	case K_MATRIX: case K_PLACE: o->f[2] = o->f[3] = o->f[6] = o->f[7] = 1; break;
	case K_FILL: o->v[0] = -1; break;
	case K_LINE: o->v[0] = 20; break;
	case K_TEXT: o->v[T_SIZE] = 240; break;
	case K_EDIT: o->v[E_HEIGHT] = 240; break;
	}
	return o;
}
static Obj *hold(Obj *o) { if (o) o->refs++; return o; }
static void unref(Obj *o)	/* drops a reference; a new object (no reference yet) is freed */
{
	int i;
	if (!o || --o->refs > 0) return;
	for (i = 0; i < 6; i++) free(o->s[i]);
	for (i = 0; i < o->a.n; i++) free(o->a.p[i]);
	for (i = 0; i < o->b.n; i++) free(o->b.p[i]);
	for (i = 0; i < o->items.n; i++) unref(o->items.p[i]);
	for (i = 0; i < o->aux.n; i++) unref(o->aux.p[i]);
	unref(o->r[0]);
	unref(o->r[1]);
	free(o->a.p); free(o->b.p); free(o->items.p); free(o->aux.p); free(o->d.p); free(o);
}
static void keep(Obj **slot, Obj *o) { hold(o); unref(*slot); *slot = o; }
static Obj *cp(Obj *x)	/* a deep copy: strings, lists and owned objects copied, shared ones held */
{
	Obj *o;
	int i;
	if (!x) return NULL;
	o = xre(NULL, sizeof *o);
	*o = *x;
	o->refs = 0;
	o->a = o->b = o->items = o->aux = (Vec){ 0 };
	o->d = (Str){ 0 };
	for (i = 0; i < 6; i++) o->s[i] = sdup(x->s[i]);
	for (i = 0; i < x->a.n; i++) push(&o->a, sdup(x->a.p[i]));
	for (i = 0; i < x->b.n; i++) push(&o->b, sdup(x->b.p[i]));
	for (i = 0; i < x->items.n; i++) push(&o->items, hold(cp(x->items.p[i])));
	for (i = 0; i < x->aux.n; i++) push(&o->aux, hold(cp(x->aux.p[i])));
	hold(o->r[0]);
	hold(o->r[1]);
	if (x->d.n) sput(&o->d, x->d.p, x->d.n);
	return o;
}
static int holds(Obj *a, Obj *b)	/* does a hold b, at any depth? */
{
	int i;
	for (i = 0; i < a->items.n; i++)
		if (a->items.p[i] == b || holds(a->items.p[i], b)) return 1;
	return 0;
}

#define SLOTS (1 << 20)	/* handle = generation (1..2047) << 20 | slot */
static struct { Obj *o; int gen; } *tab;
static int ntab, cap, *freed, nfreed;
static jint newh(Obj *o)
{
	int i;
	if (!o) return 0;
	if (nfreed) i = freed[--nfreed];
	else if (ntab == SLOTS) { hold(o); unref(o); return 0; }
	else {
		if (ntab == cap) {
			cap = cap ? 2 * cap : 256;
			tab = xre(tab, (size_t)cap * sizeof *tab);
			freed = xre(freed, (size_t)cap * sizeof *freed);
		}
		i = ntab++;
		tab[i].gen = 1;
	}
	tab[i].o = hold(o);
	return (jint)((unsigned)tab[i].gen << 20 | (unsigned)i);
}
static Obj *get(jint h, int kind)
{
	unsigned i = (unsigned)h & (SLOTS - 1);
	if (h <= 0 || i >= (unsigned)ntab || !tab[i].o || tab[i].gen != (int)((unsigned)h >> 20)) return NULL;
	return !kind || tab[i].o->kind == kind ? tab[i].o : NULL;
}
static int rel(jint h, int kind)
{
	Obj *o = get(h, kind);
	unsigned i = (unsigned)h & (SLOTS - 1);
	if (!o) return 0;
	tab[i].o = NULL;
	tab[i].gen = tab[i].gen % 2047 + 1;
	freed[nfreed++] = (int)i;
	unref(o);
	return 1;
}

/* JNI values. */
static int arr(JNIEnv *e, jarray a) { return a && (*e)->GetArrayLength(e, a) > 0; }
static int oi(JNIEnv *e, jintArray a, int v)
{
	jint x = v;
	if (!arr(e, a)) return 0;
	(*e)->SetIntArrayRegion(e, a, 0, 1, &x);
	return 1;
}
static int ob(JNIEnv *e, jbooleanArray a, int v)
{
	jboolean x = v ? JNI_TRUE : JNI_FALSE;
	if (!arr(e, a)) return 0;
	(*e)->SetBooleanArrayRegion(e, a, 0, 1, &x);
	return 1;
}
static int give(JNIEnv *e, jintArray a, Obj *o)	/* a new handle to o, through a */
{
	jint h;
	if (!o) return 0;
	if (!arr(e, a)) { hold(o); unref(o); return 0; }
	return (h = newh(o)) && oi(e, a, h);
}
static char *jstr(JNIEnv *e, jstring s)	/* a Java string as UTF-8 (malloc'd), NULL for null */
{
	jsize n, i;
	const jchar *c;
	char *o, *p;
	if (!s || !(c = (*e)->GetStringChars(e, s, NULL))) return NULL;
	n = (*e)->GetStringLength(e, s);
	p = o = xre(NULL, (size_t)n * 3 + 1);
	for (i = 0; i < n; i++) {
		unsigned u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00u);
		if (u < 0x80) *p++ = (char)u;
		else {
			static const unsigned char lead[] = { 0, 0xC0, 0xE0, 0xF0 };
			int k = u < 0x800 ? 1 : u < 0x10000 ? 2 : 3;
			*p++ = (char)(lead[k] | u >> 6 * k);
			while (k--) *p++ = (char)(0x80 | (u >> 6 * k & 63));
		}
	}
	*p = 0;
	(*e)->ReleaseStringChars(e, s, c);
	return o;
}
static jstring jnew(JNIEnv *e, const char *s)	/* UTF-8 to a Java string; bad bytes give U+FFFD */
{
	const unsigned char *p = (const unsigned char *)s;
	jchar *u = xre(NULL, (strlen(s) + 1) * sizeof *u);
	jsize k = 0;
	jstring j;
	while (*p) {
		unsigned c = *p++, need = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0, i;
		int bad = (c >= 0x80 && c < 0xC0) || c >= 0xF8;
		c &= need ? 0x3Fu >> need : 0x7Fu;
		for (i = 0; i < need && (*p & 0xC0) == 0x80; i++) c = c << 6 | (*p++ & 63);
		if (bad || i < need || c > 0x10FFFF) c = 0xFFFD;
		if (c >= 0x10000) u[k++] = (jchar)(0xD800 + ((c - 0x10000) >> 10)), c = 0xDC00 + (c & 1023);
		u[k++] = (jchar)c;
	}
	j = (*e)->NewString(e, u, k);
	free(u);
	return j;
}
static int os(JNIEnv *e, jobjectArray a, const char *s)
{
	jstring j;
	if (!s || !arr(e, a) || !(j = jnew(e, s))) return 0;
	(*e)->SetObjectArrayElement(e, a, 0, j);
	(*e)->DeleteLocalRef(e, j);
	return !(*e)->ExceptionCheck(e);
}

/* Colours and fields. */
static const struct { const char *n; int rgb; } names[] = {
	{ "black", 0 }, { "white", 0xffffff }, { "red", 0xff0000 }, { "green", 0x008000 },
	{ "lime", 0x00ff00 }, { "blue", 0x0000ff }, { "yellow", 0xffff00 }, { "cyan", 0x00ffff },
	{ "aqua", 0x00ffff }, { "magenta", 0xff00ff }, { "fuchsia", 0xff00ff }, { "gray", 0x808080 },
	{ "grey", 0x808080 }, { "silver", 0xc0c0c0 }, { "maroon", 0x800000 }, { "navy", 0x000080 },
	{ "olive", 0x808000 }, { "purple", 0x800080 }, { "teal", 0x008080 }, { "orange", 0xffa500 },
};
static int pcolor(const char *s, int *rgb)
{
	const char *h = NULL;
	size_t i, n;
	if (!s) return 0;
	s += strspn(s, " \t");
	if (*s == '#') h = s + 1;
	else if (s[0] == '0' && (s[1] == 'x' || s[1] == 'X')) h = s + 2;
	if (h) {
		if (strspn(h, "0123456789abcdefABCDEF") != 6 || !blank(h + 6)) return 0;
		*rgb = (int)strtol(h, NULL, 16);
		return 1;
	}
	for (i = 0; i < sizeof names / sizeof *names; i++)
		if (!strncasecmp(s, names[i].n, n = strlen(names[i].n)) && blank(s + n)) {
			*rgb = names[i].rgb;
			return 1;
		}
	return 0;
}
static int pcn(const char *s, int *rgb)	/* a colour or none (-1) */
{
	if (!strcmp(s, "none")) { *rgb = -1; return 1; }
	return pcolor(s, rgb);
}
static const char *cs(int rgb, char *b)
{
	if (rgb < 0) return "none";
	snprintf(b, 8, "#%06x", rgb & 0xffffff);
	return b;
}
static int rgb3(int r, int g, int b) { return r << 16 | g << 8 | b; }
static int fname(int kind, int i, char *n)	/* the name of field i of a kind */
{
	const char *p = fields[kind];
	size_t k;
	while (p && i-- > 0) if ((p = strchr(p, ' '))) p++;
	if (!p || !(k = strcspn(p, " ")) || k > 31) return 0;
	memcpy(n, p, k);
	n[k] = 0;
	return 1;
}
static int fidx(int kind, const char *name)
{
	char n[32];
	int i;
	for (i = 0; fname(kind, i, n); i++) if (!strcmp(n, name)) return i;
	return -1;
}
static void setv(Obj *o, int f, int x) { o->v[f] = x; o->given |= 1u << f; }

/* Bounds. */
typedef struct { int x0, y0, x1, y1, ok; } Box;
static void add(Box *b, int x0, int y0, int x1, int y1)
{
	if (!b->ok || x0 < b->x0) b->x0 = x0;
	if (!b->ok || y0 < b->y0) b->y0 = y0;
	if (!b->ok || x1 > b->x1) b->x1 = x1;
	if (!b->ok || y1 > b->y1) b->y1 = y1;
	b->ok = 1;
}
static void tbox(Box *b, const char *s, int x, int y, int size, int align, int spacing, int leading)
{
	int lines = 1, most = 0, n = 0, w;
	for (; s && *s; s++)
		if (*s == '\n') lines++, n = 0;
		else if ((*s & 0xC0) != 0x80 && ++n > most) most = n;
	w = most * (size / 2 + spacing);
	x -= align == 1 ? w : align == 2 ? w / 2 : 0;
	add(b, x, y, x + w, y + lines * size + (lines - 1) * leading);
}
static int rnd(float x) { return (int)(x < 0 ? x - 0.5f : x + 0.5f); }
static void bounds(Obj *o, Box *b)
{
	int i, p[4];
	Box t = { 0 };
	float *f = o ? o->f : NULL;
	if (!o) return;
	switch (o->kind) {
	case K_SHAPE:
		for (i = 0; i < o->a.n; i++) {
			const char *l = o->a.p[i];
			if (sscanf(l, "moveto %d %d", p, p + 1) == 2 || sscanf(l, "lineto %d %d", p, p + 1) == 2)
				add(b, p[0], p[1], p[0], p[1]);
			else if (sscanf(l, "curveto %d %d %d %d", p, p + 1, p + 2, p + 3) == 4) {
				add(b, p[0], p[1], p[0], p[1]);
				add(b, p[2], p[3], p[2], p[3]);
			}
		}
		break;
	case K_TEXT:
		tbox(b, o->s[0], o->v[T_X], o->v[T_Y], o->v[T_SIZE], o->v[T_ALIGN], o->v[T_SPACING],
			o->v[T_LEADING]);
		break;
	case K_EDIT:
		if ((o->given >> E_X0) & 15) add(b, o->v[E_X0], o->v[E_Y0], o->v[E_X1], o->v[E_Y1]);
		else tbox(b, o->s[0], 0, 0, o->v[E_HEIGHT], o->v[E_ALIGN], 0, o->v[E_LEADING]);
		break;
	case K_SCRIPT: case K_BUTTON:
		for (i = 0; i < o->items.n; i++) {
			Obj *x = o->items.p[i];
			if (x->kind != K_SCRIPT) bounds(x, b);
			else if (x->v[S_CMD]) {
				add(b, x->v[S_X0], x->v[S_Y0], x->v[S_X1], x->v[S_Y1]);
				bounds(x, b);
			}
		}
		break;
	case K_PLACE:
		bounds(o->items.n ? o->items.p[0] : NULL, &t);
		if (t.ok) {
			int x0 = rnd(f[0] + t.x0 * f[2]), x1 = rnd(f[0] + t.x1 * f[2]);
			int y0 = rnd(f[1] + t.y0 * f[3]), y1 = rnd(f[1] + t.y1 * f[3]);
			add(b, x0 < x1 ? x0 : x1, y0 < y1 ? y0 : y1, x0 < x1 ? x1 : x0, y0 < y1 ? y1 : y0);
		}
		break;
	}
}
static int grect(JNIEnv *e, jintArray out, Obj *o)	/* a new Rect of o's bounds */
{
	Box b = { 0 };
	Obj *r;
	if (!o) return 0;
	bounds(o, &b);
	r = mk(K_RECT);
	r->v[0] = b.x0, r->v[1] = b.y0, r->v[2] = b.x1, r->v[3] = b.y1;
	return give(e, out, r);
}

/* Writing the format. */
static locale_t cloc(void)
{
	static locale_t c;
	if (!c) c = newlocale(LC_ALL_MASK, "C", (locale_t)0);
	return c;
}
static int first(const char *s) { return s ? (int)strcspn(s, "\n") : 0; }
static void wlines(Str *o, int d, const char *s)	/* "line" lines for a string's next lines */
{
	for (s = s ? strchr(s, '\n') : NULL; s; s = strchr(s + 1, '\n'))
		ln(o, d, "line %.*s", first(s + 1), s + 1);
}
static void wsets(Str *o, Obj *x, int d)	/* "set" lines for what x was given */
{
	char n[32], b[8];
	int i;
	Obj *f = x->r[0];
	for (i = 0; fname(x->kind, i, n); i++)
		if (((x->given >> i) & 1) && !(x->kind == K_TEXT && i <= T_SIZE)) {
			if (strcmp(n, "color")) ln(o, d, "set %s %d", n, x->v[i]);
			else ln(o, d, "set color %s", cs(x->v[i], b));
		}
	if (!f || x->kind == K_BUTTON) return;
	ln(o, d, "set font %d %d %s", f->v[F_BOLD], f->v[F_ITALIC], f->s[0] ? f->s[0] : "");
	if (f->s[1]) ln(o, d, "set fontfile %s", f->s[1]);
	if (f->s[2]) ln(o, d, "set fftfile %s", f->s[2]);
}
static void wmat(Str *o, int d, const char *k, const float *f)
{
	ln(o, d, "%s %d %d %.6g %.6g", k, rnd(f[0]), rnd(f[1]), f[2], f[3]);
}
static void wobj(Str *o, Obj *x, int d);
static void wbody(Str *o, Obj *s, int d, int top)	/* a script's items */
{
	char b[8];
	const char *p;
	int i;
	if (s->kind == K_SHAPE) {
		if (s->given == 3) ln(o, d, "center %d %d", s->v[0], s->v[1]);
		for (i = 0; i < s->a.n; i++) ln(o, d, "%s", (char *)s->a.p[i]);
		return;
	}
	if (top) ln(o, d, "movie %d %d %d", s->v[S_W], s->v[S_H], s->v[S_FRAMES]);
	else if (!s->v[S_CMD] && s->v[S_FRAMES] != 1) ln(o, d, "frames %d", s->v[S_FRAMES]);
	if (top || s->v[S_VERSION] != 5) ln(o, d, "version %d", s->v[S_VERSION]);
	if (s->v[S_BG] >= 0) ln(o, d, "background %s", cs(s->v[S_BG], b));
	for (i = 0; i < s->a.n; i++) ln(o, d, "tag %s", (char *)s->a.p[i]);
	for (i = 0; i < s->b.n; i++) {
		Obj *f = i < s->aux.n ? s->aux.p[i] : NULL;
		ln(o, d, "font %s", (char *)s->b.p[i]);
		if (f) ln(o, d, "# font %s: %lu bytes loaded", (char *)s->b.p[i], (unsigned long)f->d.n);
	}
	for (p = s->s[S_PARAMS]; p && *p; p += first(p) + (p[first(p)] != 0))
		ln(o, d, "param %.*s", first(p), p);
	if (s->s[S_LABEL]) ln(o, d, "label %s", s->s[S_LABEL]);
	if (s->r[0]) { ln(o, d, "mask"); wbody(o, s->r[0], d + 1, 0); ln(o, d, "end"); }
	for (i = 0; i < s->items.n; i++) wobj(o, s->items.p[i], d);
}
static void wobj(Str *o, Obj *x, int d)
{
	char *n = x->s[0];
	int i, *v = x->v;
	switch (x->kind) {
	case K_SCRIPT:
		if (v[S_CMD]) ln(o, d, "command %d %d %d %d %d", v[S_X0], v[S_Y0], v[S_X1], v[S_Y1], v[S_FRAMES]);
		else ln(o, d, "symbol%s%s", n ? " " : "", n ? n : "");
		wbody(o, x, d + 1, 0);
		break;
	case K_SHAPE:
		ln(o, d, "shape");
		wbody(o, x, d + 1, 0);
		break;
	case K_TEXT:
		ln(o, d, "text %d %d %d %.*s", v[T_X], v[T_Y], v[T_SIZE], first(n), n ? n : "");
		wlines(o, d + 1, n);
		wsets(o, x, d + 1);
		return;
	case K_EDIT:
		ln(o, d, "edittext");
		if (n) ln(o, d + 1, "set string %.*s", first(n), n);
		wlines(o, d + 1, n);
		if (x->s[1]) ln(o, d + 1, "set variable %s", x->s[1]);
		wsets(o, x, d + 1);
		break;
	case K_BUTTON:
		ln(o, d, "button");
		wsets(o, x, d + 1);
		for (i = 0; i < x->items.n; i++) wobj(o, x->items.p[i], d + 1);
		for (i = 0; i < x->aux.n; i++) wobj(o, x->aux.p[i], d + 1);
		break;
	case K_ACTION:
		ln(o, d, "actions %d", v[0]);
		for (i = 0; i < x->a.n; i++) ln(o, d + 1, "%s", (char *)x->a.p[i]);
		break;
	case K_PLACE:
		if (v[P_PART]) {
			ln(o, d, "part %d %d", v[P_STATES], v[P_LAYER]);
			wmat(o, d + 1, "from", x->f);
		} else {
			ln(o, d, "place %d %d %d%s%s", v[P_FRAME], v[P_LAYER], v[P_COUNT], n ? " " : "", n ? n : "");
			wmat(o, d + 1, "from", x->f);
			wmat(o, d + 1, "to", x->f + 4);
		}
		if (x->items.n) wobj(o, x->items.p[0], d + 1);
		break;
	default:
		ln(o, d, "sound");
		return;
	}
	ln(o, d, "end");
}
static void wto(Str *o, Obj *s)	/* the movie s, appended to o */
{
	locale_t old = uselocale(cloc());
	wbody(o, s, 0, 1);
	uselocale(old);
}
static Obj *wbuf(Obj *s) { Obj *b = mk(K_BUFFER); wto(&b->d, s); return b; }

/* Reading the format. */
typedef struct { char *p; } Rd;
static char *rline(Rd *r)	/* the next line that holds an item, leading blanks skipped */
{
	while (*r->p) {
		char *l = r->p, *e = l + strcspn(l, "\n");
		r->p = *e ? e + 1 : e;
		*e = 0;
		if (e > l && e[-1] == '\r') e[-1] = 0;
		l += strspn(l, " \t");
		if (*l && *l != '#') return l;
	}
	return NULL;
}
static void sop(Obj *o, const char *fmt, ...)	/* a line of a shape's outline */
{
	Str s = { 0 };
	va_list ap;
	va_start(ap, fmt);
	vsf(&s, fmt, ap);
	va_end(ap);
	push(&o->a, s.p);
}
static int pshape(Obj *o, char *k, char *a)
{
	int x[4];
	char b[8], c[8], *w;
	if (!strcmp(k, "center") && ints(a, 2, x)) { o->v[0] = x[0], o->v[1] = x[1], o->given = 3; return 1; }
	if ((!strcmp(k, "moveto") || !strcmp(k, "lineto")) && ints(a, 2, x)) sop(o, "%s %d %d", k, x[0], x[1]);
	else if (!strcmp(k, "curveto") && ints(a, 4, x)) sop(o, "curveto %d %d %d %d", x[0], x[1], x[2], x[3]);
	else if (!strcmp(k, "linestyle") && (w = word(&a)) && ints(w, 1, x) && pcn(a, x + 1))
		sop(o, "linestyle %d %s", x[0], cs(x[1], b));
	else if (!strcmp(k, "fillstyle") && (w = word(&a)) && pcn(w, x) && pcn(a, x + 1))
		sop(o, "fillstyle %s %s", cs(x[0], b), cs(x[1], c));
	else return 0;
	return 1;
}
static int pset(Obj *o, char *a)	/* a "set" line for o */
{
	char *k = word(&a);
	int f, n, x[2];
	Obj *fn = o->kind == K_TEXT || o->kind == K_EDIT ? o->r[0] : NULL;
	if (!strcmp(k, "font") && (o->kind == K_TEXT || o->kind == K_EDIT)
		&& sscanf(a, "%d %d%n", x, x + 1, &n) == 2) {
		keep(&o->r[0], fn = mk(K_FONT));
		fn->v[F_BOLD] = x[0], fn->v[F_ITALIC] = x[1];
		if (*(a = skip1(a + n))) fn->s[0] = sdup(a);
		return 1;
	}
	if (fn && (!strcmp(k, "fontfile") || !strcmp(k, "fftfile"))) {
		free(fn->s[k[1] == 'o' ? 1 : 2]);
		fn->s[k[1] == 'o' ? 1 : 2] = sdup(a);
		return 1;
	}
	if (o->kind == K_EDIT && (!strcmp(k, "string") || !strcmp(k, "variable"))) {
		free(o->s[k[0] == 'v']);
		o->s[k[0] == 'v'] = sdup(a);
		return 1;
	}
	if ((f = fidx(o->kind, k)) < 0 || !(strcmp(k, "color") ? ints(a, 1, x) : pcolor(a, x))) return 0;
	setv(o, f, x[0]);
	return 1;
}
static int attach(Obj *o, Obj *c, const char *k)
{
	static const char *const ok[K_PLACE + 1] = { [K_SCRIPT] = " text symbol command place ",
		[K_BUTTON] = " part actions ", [K_PLACE] = " symbol command shape text edittext button sound " };
	char w[16];
	snprintf(w, sizeof w, " %s ", k);
	if (o->kind > K_PLACE || !ok[o->kind] || !strstr(ok[o->kind], w) || (o->kind == K_PLACE && o->items.n))
		return 0;
	push(c->kind == K_ACTION ? &o->aux : &o->items, hold(c));
	return 1;
}
static int pblock(Rd *r, Obj *o)	/* o's items up to "end": 1; to the end of the text: 2; bad: 0 */
{
	static const char *const kw[] = { [K_SHAPE] = "shape", [K_EDIT] = "edittext", [K_BUTTON] = "button",
		[K_SOUND] = "sound" };
	Obj *cur = o, *c;
	char *l, *a, *k;
	int i, n, x[5], sc = o->kind == K_SCRIPT, cmd = sc && o->v[S_CMD];
	while ((l = rline(r))) {
		if (o->kind == K_ACTION) {
			if (!strcmp(l, "end")) return 1;
			push(&o->a, sdup(l));
			continue;
		}
		a = l, k = word(&a), c = NULL, n = 0;
		if (!strcmp(k, "end")) return 1;
		if (!strcmp(k, "set")) {
			if (!pset(cur, a)) return 0;
			continue;
		}
		if (!strcmp(k, "line")) {
			if (cur->kind != K_TEXT && cur->kind != K_EDIT) return 0;
			cat(&cur->s[0], "\n", a);
			continue;
		}
		if (o->kind == K_SHAPE) {
			if (!pshape(o, k, a)) return 0;
			continue;
		}
		if (sc && (!strcmp(k, "version") || !strcmp(k, "frames"))) {
			if (!ints(a, 1, x)) return 0;
			o->v[k[0] == 'v' ? S_VERSION : S_FRAMES] = x[0];
			continue;
		}
		if (sc && !strcmp(k, "background")) {
			if (!pcolor(a, x)) return 0;
			o->v[S_BG] = x[0];
			continue;
		}
		if (sc && (!strcmp(k, "tag") || !strcmp(k, "font"))) {
			push(k[0] == 't' ? &o->a : &o->b, sdup(a));
			continue;
		}
		if (cmd && (!strcmp(k, "param") || !strcmp(k, "label"))) {
			if (k[0] == 'p') cat(&o->s[S_PARAMS], a, "\n");
			else free(o->s[S_LABEL]), o->s[S_LABEL] = sdup(a);
			continue;
		}
		if (cmd && !strcmp(k, "mask")) {
			keep(&o->r[0], c = mk(K_SHAPE));
			if (pblock(r, c) != 1) return 0;
			continue;
		}
		if (o->kind == K_PLACE && (!strcmp(k, "from") || !strcmp(k, "to"))) {
			float *f = o->f + (k[0] == 't') * 4;
			if (sscanf(a, "%f %f %f %f%n", f, f + 1, f + 2, f + 3, &n) != 4 || !blank(a + n)) return 0;
			continue;
		}
		if (!strcmp(k, "text") && sscanf(a, "%d %d %d%n", x, x + 1, x + 2, &n) == 3 && (!a[n] || skip1(a + n) > a + n)) {
			c = mk(K_TEXT);
			memcpy(c->v, x, 3 * sizeof *x);
			c->s[0] = sdup(skip1(a + n));
		} else if (!strcmp(k, "symbol")) {
			c = mk(K_SCRIPT);
			if (*a) c->s[S_NAME] = sdup(a);
		} else if (!strcmp(k, "command") && ints(a, 5, x)) {
			c = mk(K_SCRIPT);
			c->v[S_CMD] = 1;
			memcpy(c->v + S_X0, x, 4 * sizeof *x);
			c->v[S_FRAMES] = x[4];
		} else if (!strcmp(k, "place") && sscanf(a, "%d %d %d%n", x, x + 1, x + 2, &n) == 3 && (!a[n] || skip1(a + n) > a + n)) {
			c = mk(K_PLACE);
			memcpy(c->v, x, 3 * sizeof *x);
			if (*(a = skip1(a + n))) c->s[0] = sdup(a);
		} else if (!strcmp(k, "part") && ints(a, 2, x)) {
			c = mk(K_PLACE);
			c->v[P_PART] = 1;
			c->v[P_STATES] = x[0], c->v[P_LAYER] = x[1];
		} else if (!strcmp(k, "actions") && ints(a, 1, x)) {
			c = mk(K_ACTION);
			c->v[0] = x[0];
		} else {
			for (i = K_SHAPE; i <= K_SOUND; i++) if (kw[i] && !strcmp(k, kw[i]) && blank(a)) c = mk(i);
			if (!c) return 0;
		}
		if (!attach(o, c, k)) { unref(c); return 0; }
		cur = c;
		if (c->kind != K_TEXT && c->kind != K_SOUND && pblock(r, c) != 1) return 0;
		if (c->kind == K_PLACE && !c->items.n) return 0;
	}
	return 2;
}
static Obj *parse(char *t)	/* a movie from its text (modified), NULL if it is not one */
{
	Rd r = { t + (strncmp(t, "\xEF\xBB\xBF", 3) ? 0 : 3) };	/* a byte order mark is skipped */
	char *a = rline(&r);
	int x[3];
	Obj *s = NULL;
	locale_t old = uselocale(cloc());
	if (a && !strcmp(word(&a), "movie") && ints(a, 3, x)) {
		s = mk(K_SCRIPT);
		s->v[S_W] = x[0], s->v[S_H] = x[1], s->v[S_FRAMES] = x[2];
		if (pblock(&r, s) != 2) unref(s), s = NULL;
	}
	uselocale(old);
	while (s && s->aux.n < s->b.n) push(&s->aux, NULL);
	return s;
}
static int load(Obj *s, char *t)	/* s takes the movie in t, in place of what it held */
{
	Obj *n = parse(t), old;
	if (!n) return 0;
	old = *s;
	*s = *n;
	s->refs = old.refs;
	*n = old;
	n->refs = 0;
	unref(n);
	return 1;
}
static char *text(const char *p, size_t n)
{
	char *t = xre(NULL, n + 1);
	if (n) memcpy(t, p, n);
	t[n] = 0;
	return t;
}
static char *slurp(const char *path, size_t *n)	/* a file's bytes, NUL-ended, or NULL */
{
	FILE *f = path ? fopen(path, "rb") : NULL;
	Str s = { 0 };
	char b[8192];
	size_t k;
	if (!f) return NULL;
	sput(&s, "", 0);
	while ((k = fread(b, 1, sizeof b, f)) > 0) sput(&s, b, k);
	if (ferror(f)) free(s.p), s.p = NULL;
	fclose(f);
	*n = s.n;
	return s.p;
}

/* Buffer: bytes, read back in chunks of CHUNK bytes. */
#define CHUNK 32768
#define NEWREL(C, K) J(C, New)(A) { LOCK; return done(newh(mk(K))); } \
	J(C, Release)(A, jint h) { LOCK; return done(rel(h, K)); }
NEWREL(BufferPeer, K_BUFFER)
J(BufferPeer, Write)(A, jint h, jbyteArray data, jint n, jintArray out)
{
	Obj *b;
	LOCK;
	if (!(b = get(h, K_BUFFER)) || !data || n < 0 || n > (*e)->GetArrayLength(e, data) || !arr(e, out))
		return done(0);
	(*e)->GetByteArrayRegion(e, data, 0, n, (jbyte *)room(&b->d, (size_t)n));
	b->d.n += (size_t)n;
	return done(oi(e, out, n));
}
J(BufferPeer, GetSize)(A, jint h, jintArray out)
{
	Obj *b;
	LOCK;
	return done((b = get(h, K_BUFFER)) && b->d.n <= INT_MAX && oi(e, out, (int)b->d.n));
}
J(BufferPeer, GetBufferCount)(A, jint h, jintArray out)
{
	Obj *b;
	LOCK;
	return done((b = get(h, K_BUFFER)) && oi(e, out, (int)((b->d.n + CHUNK - 1) / CHUNK)));
}
static long chunk(Obj *b, jint i) { return b && i >= 0 && (size_t)i * CHUNK < b->d.n ? (long)(b->d.n - (size_t)i * CHUNK < CHUNK ? b->d.n - (size_t)i * CHUNK : CHUNK) : -1; }
J(BufferPeer, GetBufferSize)(A, jint h, jint i, jintArray out)
{
	long n;
	LOCK;
	n = chunk(get(h, K_BUFFER), i);
	return done(n >= 0 && oi(e, out, (int)n));
}
J(BufferPeer, GetBuffer)(A, jint h, jint i, jbyteArray data)
{
	Obj *b;
	long n;
	LOCK;
	n = chunk(b = get(h, K_BUFFER), i);
	if (n < 0 || !data || (*e)->GetArrayLength(e, data) < n) return done(0);
	(*e)->SetByteArrayRegion(e, data, 0, (jsize)n, (const jbyte *)b->d.p + (size_t)i * CHUNK);
	return done(1);
}

/* Context: names and values, and a parent. */
static const char *lookup(Obj *c, const char *name)
{
	int i;
	for (; c; c = c->r[0])
		for (i = 0; i + 1 < c->a.n; i += 2) if (!strcmp(c->a.p[i], name)) return c->a.p[i + 1];
	return NULL;
}
NEWREL(ContextPeer, K_CONTEXT)
J(ContextPeer, SetParent)(A, jint h, jint hp)
{
	Obj *c, *p, *q;
	LOCK;
	c = get(h, K_CONTEXT), p = hp ? get(hp, K_CONTEXT) : NULL;
	if (!c || (hp && !p)) return done(0);
	for (q = p; q; q = q->r[0]) if (q == c) return done(0);	/* no circles */
	keep(&c->r[0], p);
	return done(1);
}
J(ContextPeer, GetParent)(A, jint h, jintArray out)
{
	Obj *c;
	LOCK;
	return done((c = get(h, K_CONTEXT)) && give(e, out, c->r[0]));
}
J(ContextPeer, SetValue)(A, jint h, jstring name, jstring value)
{
	char *n = jstr(e, name), *v = value ? jstr(e, value) : sdup("");
	Obj *c;
	int i, ok;
	LOCK;
	if ((ok = (c = get(h, K_CONTEXT)) && n && v)) {
		for (i = 0; i + 1 < c->a.n && strcmp(c->a.p[i], n); i += 2) {}
		if (i + 1 < c->a.n) free(c->a.p[i + 1]), free(n), c->a.p[i + 1] = v;
		else push(&c->a, n), push(&c->a, v);
		n = v = NULL;
	}
	free(n);
	free(v);
	return done(ok);
}
J(ContextPeer, GetValue)(A, jint h, jstring name, jobjectArray out)
{
	char *n = jstr(e, name);
	Obj *c;
	int ok;
	LOCK;
	ok = (c = get(h, K_CONTEXT)) && n && os(e, out, lookup(c, n));
	free(n);
	return done(ok);
}
static char *subst(const char *t, Obj *c)	/* {name} replaced as Context.apply does; NULL: unchanged */
{
	Str o = { 0 }, k = { 0 };
	const char *v;
	int in = 0;
	if (!strchr(t, '{')) return NULL;
	sput(&o, "", 0);
	sput(&k, "", 0);
	for (; *t; t++) {
		if (in && *t == '}' && t[1] != '}') {
			in = 0;
			if ((v = lookup(c, k.p))) sput(&o, v, strlen(v));
			k.p[k.n = 0] = 0;
		} else if (!in && *t == '{' && t[1] != '{') in = 1, k.p[k.n = 0] = 0;
		else {
			sput(in ? &k : &o, t, 1);
			if ((*t == '}' || (!in && *t == '{')) && t[1] == *t) t++;
		}
	}
	if (k.n) sput(&o, "{", 1), sput(&o, k.p, k.n);
	free(k.p);
	return o.p;
}

/* Color and the value helpers (which take an RGB value). */
NEWREL(ColorPeer, K_COLOR)
#define CH(M, F, S) J(ColorPeer, Set##M)(A, jint h, jint x) { Obj *o; int ok; LOCK; \
	if ((ok = (o = get(h, K_COLOR)) && x >= 0 && x <= 255)) o->v[F] = (o->v[F] & ~(255 << S)) | x << S; \
	return done(ok); } \
	J(ColorPeer, Get##M)(A, jint h, jintArray out) { Obj *o; LOCK; \
	return done((o = get(h, K_COLOR)) && oi(e, out, (o->v[F] >> S) & 255)); }
CH(Red, 0, 16)
CH(Green, 0, 8)
CH(Blue, 0, 0)
CH(Alpha, 1, 0)
J(ColorPeer, SetRgb)(A, jint h, jint rgb)
{
	Obj *o;
	int ok;
	LOCK;
	if ((ok = (o = get(h, K_COLOR)) && rgb >= 0 && rgb <= 0xffffff)) o->v[0] = rgb;
	return done(ok);
}
J(ColorPeer, GetRgb)(A, jint h, jintArray out)
{
	Obj *o;
	LOCK;
	return done((o = get(h, K_COLOR)) && oi(e, out, o->v[0]));
}
J(ColorPeer, SetRgbValue)(A, jint h, jstring s)
{
	char *p = jstr(e, s);
	Obj *o;
	int ok, rgb;
	LOCK;
	if ((ok = (o = get(h, K_COLOR)) && pcolor(p, &rgb))) o->v[0] = rgb;
	free(p);
	return done(ok);
}
J(ColorPeer, GetRgbValue__Ljava_lang_String_2_3I)(A, jstring s, jintArray out)
{
	char *p = jstr(e, s);
	int rgb, ok = pcolor(p, &rgb) && oi(e, out, rgb);
	free(p);
	return ok;
}
static int clamp(int x) { return x < 0 ? 0 : x > 255 ? 255 : x; }
J(ColorPeer, GetRgbValue__III)(A, jint r, jint g, jint b) { return rgb3(clamp(r), clamp(g), clamp(b)); }
J(ColorPeer, GetRedValue)(A, jint rgb) { return (rgb >> 16) & 255; }
J(ColorPeer, GetGreenValue)(A, jint rgb) { return (rgb >> 8) & 255; }
J(ColorPeer, GetBlueValue)(A, jint rgb) { return rgb & 255; }
J(ColorPeer, GetReducedColor)(A, jint rgb)
{
	return rgb3(((rgb >> 16) & 255) * 2 / 3, ((rgb >> 8) & 255) * 2 / 3, (rgb & 255) * 2 / 3);
}
static int safe(int c) { return (c + 25) / 51 * 51; }
J(ColorPeer, MakeWebSafeColor)(A, jint rgb) { return rgb3(safe((rgb >> 16) & 255), safe((rgb >> 8) & 255), safe(rgb & 255)); }

/* Setters and getters shared by several kinds. */
static jint fset(jint h, int k, const char *n, int x)	/* field n of a kind (fields[]) */
{
	Obj *o;
	int f = fidx(k, n);
	LOCK;
	if (!(o = get(h, k)) || f < 0) return done(0);
	setv(o, f, strcmp(n, "color") ? x : x & 0xffffff);
	return done(1);
}
static jint fget(JNIEnv *e, jint h, int k, const char *n, jintArray out)
{
	Obj *o;
	int f = fidx(k, n);
	LOCK;
	return done((o = get(h, k)) && f >= 0 && oi(e, out, o->v[f]));
}
#define FSET(C, M, K, T, N) J(C, M)(A, jint h, T x) { return fset(h, K, N, (int)x); }
#define FGET(C, M, K, N) J(C, M)(A, jint h, jintArray out) { return fget(e, h, K, N, out); }
static jint sset(JNIEnv *e, jint h, int k, int i, jstring s, int opt)	/* string i; opt: null or "" clear it */
{
	char *p = jstr(e, s);
	Obj *o;
	int ok;
	if (opt && p && !*p) free(p), p = NULL;
	LOCK;
	if ((ok = (o = get(h, k)) && (p || opt))) free(o->s[i]), o->s[i] = p, p = NULL;
	free(p);
	return done(ok);
}
static jint sget(JNIEnv *e, jint h, int k, int i, jobjectArray out)
{
	Obj *o;
	LOCK;
	return done((o = get(h, k)) && os(e, out, o->s[i]));
}
#define SSET(C, M, K, I) J(C, M)(A, jint h, jstring s) { return sset(e, h, K, I, s, 0); }
#define SGET(C, M, K, I) J(C, M)(A, jint h, jobjectArray out) { return sget(e, h, K, I, out); }
static jint sref(jint h, int k, int i, jint hr, int rk)	/* o->r[i] = the object of hr, of kind rk */
{
	Obj *o, *r;
	LOCK;
	if (!(o = get(h, k)) || !(r = get(hr, rk))) return done(0);
	keep(&o->r[i], r);
	return done(1);
}
static jint scolor(jint h, int k, int i, jint hc)	/* v[i] = the RGB of a Color */
{
	Obj *o, *c;
	LOCK;
	if (!(o = get(h, k)) || !(c = get(hc, K_COLOR))) return done(0);
	setv(o, i, c->v[0]);
	return done(1);
}

/* Matrix, Rect, FillStyle, LineStyle. */
NEWREL(MatrixPeer, K_MATRIX)
#define MSET(M, I, T) J(MatrixPeer, M)(A, jint h, T x) { Obj *o; LOCK; \
	if ((o = get(h, K_MATRIX))) { o->f[I] = (float)x; } \
	return done(o != NULL); }
MSET(SetXOffset, 0, jint)
MSET(SetYOffset, 1, jint)
MSET(SetXScale, 2, jfloat)
MSET(SetYScale, 3, jfloat)
J(RectPeer, Release)(A, jint h) { LOCK; return done(rel(h, K_RECT)); }
#define RGET(M, I) J(RectPeer, M)(A, jint h, jintArray out) { Obj *o; LOCK; \
	return done((o = get(h, K_RECT)) && oi(e, out, o->v[I])); }
RGET(GetXMin, 0)
RGET(GetYMin, 1)
RGET(GetXMax, 2)
RGET(GetYMax, 3)
NEWREL(FillStylePeer, K_FILL)
J(FillStylePeer, SetColor)(A, jint h, jint hc) { return scolor(h, K_FILL, 0, hc); }
NEWREL(LineStylePeer, K_LINE)
J(LineStylePeer, SetColor)(A, jint h, jint hc) { return scolor(h, K_LINE, 1, hc); }
J(LineStylePeer, SetWidth)(A, jint h, jint w)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_LINE)) && w >= 0) o->v[0] = w;
	return done(o && w >= 0);
}

/* Shape: its outline and style changes as lines of the format. */
NEWREL(ShapePeer, K_SHAPE)
static jint shop(jint h, const char *k, int n, int x0, int y0, int x1, int y1)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_SHAPE))) {
		if (n == 2) sop(o, "%s %d %d", k, x0, y0);
		else sop(o, "%s %d %d %d %d", k, x0, y0, x1, y1);
	}
	return done(o != NULL);
}
J(ShapePeer, MoveTo)(A, jint h, jint x, jint y) { return shop(h, "moveto", 2, x, y, 0, 0); }
J(ShapePeer, LineTo)(A, jint h, jint x, jint y) { return shop(h, "lineto", 2, x, y, 0, 0); }
J(ShapePeer, CurveTo)(A, jint h, jint cx, jint cy, jint ax, jint ay) { return shop(h, "curveto", 4, cx, cy, ax, ay); }
J(ShapePeer, SetCenter)(A, jint h, jint x, jint y)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_SHAPE))) o->v[0] = x, o->v[1] = y, o->given = 3;
	return done(o != NULL);
}
J(ShapePeer, SetLineStyle)(A, jint h, jint hl)
{
	Obj *o, *l;
	char b[8];
	LOCK;
	if (!(o = get(h, K_SHAPE)) || !(l = get(hl, K_LINE))) return done(0);
	sop(o, "linestyle %d %s", l->v[0], cs(l->v[1], b));
	return done(1);
}
J(ShapePeer, SetFillStyle)(A, jint h, jint h0, jint h1)
{
	Obj *o, *f0, *f1;
	char b[8], c[8];
	LOCK;
	o = get(h, K_SHAPE), f0 = h0 ? get(h0, K_FILL) : NULL, f1 = h1 ? get(h1, K_FILL) : NULL;
	if (!o || (h0 && !f0) || (h1 && !f1)) return done(0);
	sop(o, "fillstyle %s %s", cs(f0 ? f0->v[0] : -1, b), cs(f1 ? f1->v[0] : -1, c));
	return done(1);
}
J(ShapePeer, Append)(A, jint h, jint hs)
{
	Obj *o, *x;
	int i, n;
	LOCK;
	if (!(o = get(h, K_SHAPE)) || !(x = get(hs, K_SHAPE))) return done(0);
	for (i = 0, n = x->a.n; i < n; i++) push(&o->a, sdup(x->a.p[i]));
	return done(1);
}
J(ShapePeer, GetBounds)(A, jint h, jintArray out) { LOCK; return done(grect(e, out, get(h, K_SHAPE))); }

/* Script: a movie, a symbol or a command clip. */
static Obj *child(Obj *s, int i, int cmd)	/* child i, or command clip i */
{
	int k;
	if (s && i >= 0)
		for (k = 0; k < s->items.n; k++) {
			Obj *x = s->items.p[k];
			if (x->kind == K_SCRIPT && (!cmd || x->v[S_CMD]) && i-- == 0) return x;
		}
	return NULL;
}
static int nchild(Obj *s, int cmd)
{
	int k, n = 0;
	for (k = 0; k < s->items.n; k++) {
		Obj *x = s->items.p[k];
		n += x->kind == K_SCRIPT && (!cmd || x->v[S_CMD]);
	}
	return n;
}
static Obj *find(Obj *s, const char *n)	/* a symbol by name: the children first, then deeper */
{
	int i;
	Obj *x, *y;
	for (i = 0; (x = child(s, i, 0)); i++)
		if (!x->v[S_CMD] && x->s[S_NAME] && !strcmp(x->s[S_NAME], n)) return x;
	for (i = 0; (x = child(s, i, 0)); i++) if ((y = find(x, n))) return y;
	return NULL;
}
static int place(JNIEnv *e, jint h, jint ho, jint type, jint frame, jint layer, jint hm, jint hm2, jint n,
	jstring name)	/* InsertObject and InsertShape */
{
	Obj *s = get(h, K_SCRIPT), *x = type >= 0 && type <= K_SOUND ? get(ho, type) : NULL;
	Obj *m = hm ? get(hm, K_MATRIX) : NULL, *m2 = hm2 ? get(hm2, K_MATRIX) : NULL, *p;
	if (!s || !x || x->kind > K_SOUND || (hm && !m) || (hm2 && !m2) || frame < 0 || x == s || holds(x, s))
		return 0;
	p = mk(K_PLACE);
	p->v[P_FRAME] = frame, p->v[P_LAYER] = layer;
	p->v[P_COUNT] = n < 1 ? 1 : n > INT_MAX - frame ? INT_MAX - frame : n;
	if (m) memcpy(p->f, m->f, 4 * sizeof *p->f);
	memcpy(p->f + 4, m2 ? m2->f : p->f, 4 * sizeof *p->f);
	p->s[0] = jstr(e, name);
	push(&p->items, hold(x));
	push(&s->items, hold(p));
	if (frame + p->v[P_COUNT] > s->v[S_FRAMES]) s->v[S_FRAMES] = frame + p->v[P_COUNT];
	return 1;
}
NEWREL(ScriptPeer, K_SCRIPT)
J(ScriptPeer, SetFile)(A, jint h, jstring name, jboolean process)
{
	char *p = jstr(e, name), *t = NULL;
	size_t n;
	Obj *s;
	int ok;
	LOCK;
	if ((s = get(h, K_SCRIPT))) t = slurp(p, &n);
	ok = t && load(s, t);
	free(t);
	free(p);
	return done(ok);
}
J(ScriptPeer, SetBuffer)(A, jint h, jint hb)
{
	Obj *s, *b;
	char *t = NULL;
	int ok;
	LOCK;
	if ((s = get(h, K_SCRIPT)) && (b = get(hb, K_BUFFER))) t = text(b->d.p, b->d.n);
	ok = t && load(s, t);
	free(t);
	return done(ok);
}
J(ScriptPeer, Write)(A, jint h, jintArray out)
{
	Obj *s;
	LOCK;
	return done((s = get(h, K_SCRIPT)) && give(e, out, wbuf(s)));
}
J(ScriptPeer, SetSerial)(A, jint h, jint hs) { return sref(h, K_SCRIPT, 1, hs, K_SERIAL); }
J(ScriptPeer, AddTag)(A, jint h, jstring tag)
{
	char *p = jstr(e, tag);
	Obj *s;
	int ok;
	LOCK;
	if ((ok = (s = get(h, K_SCRIPT)) && p)) push(&s->a, p), p = NULL;
	free(p);
	return done(ok);
}
J(ScriptPeer, InsertBackgroundColor)(A, jint h, jint hc) { return scolor(h, K_SCRIPT, S_BG, hc); }
#define SGETV(M, I) J(ScriptPeer, M)(A, jint h, jintArray out) { Obj *s; LOCK; \
	return done((s = get(h, K_SCRIPT)) && oi(e, out, s->v[I])); }
SGETV(GetLastFrame, S_FRAMES)
SGETV(GetWidth, S_W)
SGETV(GetHeight, S_H)
SGETV(GetFileVersion, S_VERSION)
J(ScriptPeer, SetFileVersion)(A, jint h, jint v)
{
	Obj *s;
	LOCK;
	if ((s = get(h, K_SCRIPT))) s->v[S_VERSION] = v;
	return done(s != NULL);
}
J(ScriptPeer, InsertFrames)(A, jint h, jint frame, jint n)
{
	Obj *s;
	int i;
	LOCK;
	if (!(s = get(h, K_SCRIPT)) || frame < 0 || n < 0 || s->v[S_FRAMES] > INT_MAX - n) return done(0);
	for (i = 0; i < s->items.n; i++) {
		int *v = ((Obj *)s->items.p[i])->v;
		if (((Obj *)s->items.p[i])->kind != K_PLACE) continue;
		if (v[P_FRAME] > frame) v[P_FRAME] += n;
		else if (v[P_FRAME] + v[P_COUNT] > frame) v[P_COUNT] += n;
	}
	s->v[S_FRAMES] += n;
	return done(1);
}
J(ScriptPeer, GetBounds)(A, jint h, jintArray out) { LOCK; return done(grect(e, out, get(h, K_SCRIPT))); }
J(ScriptPeer, InsertObject)(A, jint h, jint o, jint f, jint l, jint m, jint m2, jint n, jint type, jstring name)
{
	LOCK;
	return done(place(e, h, o, type, f, l, m, m2, n, name));
}
J(ScriptPeer, InsertShape)(A, jint h, jint o, jint f, jint l, jint m, jint m2, jint n)
{
	LOCK;
	return done(place(e, h, o, K_SHAPE, f, l, m, m2, n, NULL));
}
J(ScriptPeer, GetScriptCount)(A, jint h, jintArray out)
{
	Obj *s;
	LOCK;
	return done((s = get(h, K_SCRIPT)) && oi(e, out, nchild(s, 0)));
}
J(ScriptPeer, GetCommandCount)(A, jint h, jintArray out)
{
	Obj *s;
	LOCK;
	return done((s = get(h, K_SCRIPT)) && oi(e, out, nchild(s, 1)));
}
J(ScriptPeer, GetScript)(A, jint h, jint i, jintArray out) { LOCK; return done(give(e, out, child(get(h, K_SCRIPT), i, 0))); }
J(ScriptPeer, GetCommandScript)(A, jint h, jint i, jintArray out) { LOCK; return done(give(e, out, child(get(h, K_SCRIPT), i, 1))); }
J(ScriptPeer, GetCommandString)(A, jint h, jint i, jobjectArray out)
{
	Obj *c;
	LOCK;
	return done((c = child(get(h, K_SCRIPT), i, 1)) && os(e, out, c->s[S_PARAMS] ? c->s[S_PARAMS] : ""));
}
J(ScriptPeer, GetCommandRect)(A, jint h, jint i, jintArray out)
{
	Obj *c, *r;
	LOCK;
	if (!(c = child(get(h, K_SCRIPT), i, 1))) return done(0);
	r = mk(K_RECT);
	memcpy(r->v, c->v + S_X0, 4 * sizeof *r->v);
	return done(give(e, out, r));
}
J(ScriptPeer, GetCommandFrameCount)(A, jint h, jint i, jintArray out)
{
	Obj *c;
	LOCK;
	return done((c = child(get(h, K_SCRIPT), i, 1)) && oi(e, out, c->v[S_FRAMES]));
}
J(ScriptPeer, SetCommandMask)(A, jint h, jint i, jint hm)
{
	Obj *c, *m;
	LOCK;
	c = child(get(h, K_SCRIPT), i, 1), m = hm ? get(hm, K_SHAPE) : NULL;
	if (!c || (hm && !m)) return done(0);
	keep(&c->r[0], m);
	return done(1);
}
J(ScriptPeer, SetCommandLabel)(A, jint h, jint i, jstring label)
{
	char *p = jstr(e, label);
	Obj *c;
	int ok;
	LOCK;
	if ((ok = (c = child(get(h, K_SCRIPT), i, 1)) && p)) free(c->s[S_LABEL]), c->s[S_LABEL] = p, p = NULL;
	free(p);
	return done(ok);
}
#define SFLAG(G, I) J(ScriptPeer, G)(A, jint h, jbooleanArray out) { Obj *s; LOCK; \
	return done((s = get(h, K_SCRIPT)) && ob(e, out, s->v[I])); }
SFLAG(GetIsCommand, S_CMD)
SFLAG(GetIsProcessed, S_DONE)
J(ScriptPeer, SetIsProcessed)(A, jint h, jboolean b)
{
	Obj *s;
	LOCK;
	if ((s = get(h, K_SCRIPT))) s->v[S_DONE] = b != 0;
	return done(s != NULL);
}
J(ScriptPeer, FindScript)(A, jint h, jstring name, jintArray out)
{
	char *n = jstr(e, name);
	Obj *s;
	int ok;
	LOCK;
	ok = (s = get(h, K_SCRIPT)) && n && give(e, out, find(s, n));
	free(n);
	return done(ok);
}
J(ScriptPeer, CopyScript)(A, jint h, jintArray out)
{
	Obj *s;
	LOCK;
	return done((s = get(h, K_SCRIPT)) && give(e, out, cp(s)));
}
J(ScriptPeer, ApplyContext)(A, jint h, jint hc)
{
	Obj *s, *c;
	char *t;
	int i;
	LOCK;
	if (!(s = get(h, K_SCRIPT)) || !(c = get(hc, K_CONTEXT))) return done(0);
	for (i = 0; i < s->items.n; i++) {
		Obj *x = s->items.p[i];
		if (x->kind == K_TEXT && x->s[0] && (t = subst(x->s[0], c))) free(x->s[0]), x->s[0] = t;
	}
	return done(1);
}
J(ScriptPeer, GetExternalFontCount)(A, jint h, jintArray out)
{
	Obj *s;
	LOCK;
	return done((s = get(h, K_SCRIPT)) && oi(e, out, s->b.n));
}
J(ScriptPeer, GetExternalFontFile)(A, jint h, jint i, jobjectArray out)
{
	Obj *s;
	LOCK;
	return done((s = get(h, K_SCRIPT)) && i >= 0 && i < s->b.n && os(e, out, s->b.p[i]));
}
J(ScriptPeer, LoadExternalFontBuffer)(A, jint h, jint i, jint hb)
{
	Obj *s, *b, *old;
	LOCK;
	if (!(s = get(h, K_SCRIPT)) || !(b = get(hb, K_BUFFER)) || i < 0 || i >= s->b.n) return done(0);
	while (s->aux.n < s->b.n) push(&s->aux, NULL);
	old = s->aux.p[i];
	s->aux.p[i] = hold(cp(b));
	unref(old);
	return done(1);
}

/* Serial: keeps what it is given; as the licence check it always refuses. */
NEWREL(SerialPeer, K_SERIAL)
SSET(SerialPeer, SetFirstName, K_SERIAL, 0)
SGET(SerialPeer, GetFirstName, K_SERIAL, 0)
SSET(SerialPeer, SetMiddleName, K_SERIAL, 1)
SGET(SerialPeer, GetMiddleName, K_SERIAL, 1)
SSET(SerialPeer, SetLastName, K_SERIAL, 2)
SGET(SerialPeer, GetLastName, K_SERIAL, 2)
SSET(SerialPeer, SetOrganization, K_SERIAL, 3)
SGET(SerialPeer, GetOrganization, K_SERIAL, 3)
SSET(SerialPeer, SetServerNumber, K_SERIAL, 4)
SGET(SerialPeer, GetServerNumber, K_SERIAL, 4)
SSET(SerialPeer, SetSerialNumber, K_SERIAL, 5)
SGET(SerialPeer, GetSerialNumber, K_SERIAL, 5)
J(SerialPeer, SetPublished)(A, jint h, jboolean b)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_SERIAL))) o->v[0] = b != 0;
	return done(o != NULL);
}
J(SerialPeer, GetPublished)(A, jint h, jbooleanArray out)
{
	Obj *o;
	LOCK;
	return done((o = get(h, K_SERIAL)) && ob(e, out, o->v[0]));
}
J(SerialPeer, Reset)(A, jint h)
{
	Obj *o;
	int i;
	LOCK;
	if ((o = get(h, K_SERIAL))) for (o->v[0] = i = 0; i < 6; i++) free(o->s[i]), o->s[i] = NULL;
	return done(o != NULL);
}
J(SerialPeer, GetSerialNumberOK)(A, jint h, jbooleanArray out) { LOCK; return done(get(h, K_SERIAL) && ob(e, out, 0)); }
/* Any handle, a stale or unknown one too, is refused: a failed call would read as a valid licence. */
J(SerialPeer, GetSerialNumberExpires)(A, jint h, jintArray out, jboolean check) { LOCK; return done(oi(e, out, 2)); }
J(SerialPeer, GetLimited)(A, jint h, jbooleanArray out) { LOCK; return done(get(h, K_SERIAL) && ob(e, out, 1)); }

/* Gif, JPEG and PNG builders: Build describes the image. */
static jint build(int k, jint h, jint hs, jint hd)
{
	static const char *const what[K_PLACE + 1] = { [K_GIF] = "gif", [K_JPEG] = "jpeg", [K_PNG] = "png" };
	Obj *b, *s, *d;
	Box x = { 0 };
	char n[32];
	int i, w, ht, fr, an = fidx(K_GIF, "animated");
	LOCK;
	b = get(h, k), s = get(hs, K_ANY), d = get(hd, K_BUFFER);
	if (!b || !s || s->kind != K_SCRIPT || !d) return done(0);
	bounds(s, &x);
	w = b->given & 1 ? b->v[0] : 0, ht = b->given & 2 ? b->v[1] : 0;
	if (w <= 0 && ht <= 0) w = s->v[S_W] / 20, ht = s->v[S_H] / 20;
	else if (w <= 0) w = s->v[S_H] ? (int)((long long)ht * s->v[S_W] / s->v[S_H]) : ht;
	else if (ht <= 0) ht = s->v[S_W] ? (int)((long long)w * s->v[S_H] / s->v[S_W]) : w;
	fr = k == K_GIF && ((b->given >> an) & 1) && b->v[an] ? s->v[S_FRAMES] : 1;
	sf(&d->d, "%s image %dx%d pixels (%s), %d frame%s, from a movie of %dx%d twips and %d frame%s, "
		"drawn within %d %d %d %d\n", what[k], w, ht, b->given & 3 ? "dimensions set" : "movie size",
		fr, fr == 1 ? "" : "s", s->v[S_W], s->v[S_H], s->v[S_FRAMES], s->v[S_FRAMES] == 1 ? "" : "s",
		x.x0, x.y0, x.x1, x.y1);
	for (i = 2; fname(k, i, n); i++) if ((b->given >> i) & 1) sf(&d->d, "%s %d\n", n, b->v[i]);
	if (b->s[0]) sf(&d->d, "palette file %s\n", b->s[0]);
	if (b->r[0]) sf(&d->d, "serial given\n");
	return done(1);
}
#define BUILDER(C, K) NEWREL(C, K) \
	J(C, SetSerial)(A, jint h, jint hs) { return sref(h, K, 0, hs, K_SERIAL); } \
	J(C, SetDimensions)(A, jint h, jint w, jint ht) { return fset(h, K, "width", w) && fset(h, K, "height", ht); } \
	J(C, Build)(A, jint h, jint hs, jint hd) { return build(K, h, hs, hd); }
BUILDER(GifBuilderPeer, K_GIF)
BUILDER(JPEGBuilderPeer, K_JPEG)
BUILDER(PngBuilderPeer, K_PNG)
J(GifBuilderPeer, SetFilePalette)(A, jint h, jstring s) { return sset(e, h, K_GIF, 0, s, 1); }
J(PngBuilderPeer, SetFilePalette)(A, jint h, jstring s) { return sset(e, h, K_PNG, 0, s, 1); }
FSET(GifBuilderPeer, SetDither, K_GIF, jboolean, "dither")
FSET(GifBuilderPeer, SetSmooth, K_GIF, jboolean, "smooth")
FSET(GifBuilderPeer, SetInterlace, K_GIF, jboolean, "interlace")
FSET(GifBuilderPeer, SetTransparent, K_GIF, jboolean, "transparent")
FSET(GifBuilderPeer, SetTransparentSmart, K_GIF, jboolean, "transparentsmart")
FSET(GifBuilderPeer, SetTransparentThreshold, K_GIF, jint, "transparentthreshold")
FSET(GifBuilderPeer, SetGradient, K_GIF, jboolean, "gradient")
FSET(GifBuilderPeer, SetLoopCount, K_GIF, jint, "loopcount")
FSET(GifBuilderPeer, SetDitherType, K_GIF, jint, "dithertype")
FSET(GifBuilderPeer, SetColorOptimization, K_GIF, jboolean, "coloroptimization")
FSET(GifBuilderPeer, SetPaletteType, K_GIF, jint, "palettetype")
FSET(GifBuilderPeer, SetMaxColors, K_GIF, jint, "maxcolors")
FSET(GifBuilderPeer, SetQuality, K_GIF, jboolean, "quality")
FSET(GifBuilderPeer, SetAnimated, K_GIF, jboolean, "animated")
FSET(JPEGBuilderPeer, SetQuality, K_JPEG, jint, "quality")
FSET(JPEGBuilderPeer, SetProgressive, K_JPEG, jboolean, "progressive")
FSET(PngBuilderPeer, SetType, K_PNG, jint, "type")
FSET(PngBuilderPeer, SetOption, K_PNG, jint, "option")
FSET(PngBuilderPeer, SetDitherType, K_PNG, jint, "dithertype")
FSET(PngBuilderPeer, SetInterlace, K_PNG, jboolean, "interlace")
FSET(PngBuilderPeer, SetSmooth, K_PNG, jboolean, "smooth")
FSET(PngBuilderPeer, SetDither, K_PNG, jboolean, "dither")
FSET(PngBuilderPeer, SetGradient, K_PNG, jboolean, "gradient")
FSET(PngBuilderPeer, SetColorOptimization, K_PNG, jboolean, "coloroptimization")
FSET(PngBuilderPeer, SetPaletteType, K_PNG, jint, "palettetype")
FSET(PngBuilderPeer, SetMaxColors, K_PNG, jint, "maxcolors")

/* Action: one line an action, its name and arguments; and its transition flags. */
NEWREL(ActionPeer, K_ACTION)
static jint act(jint h, const char *l)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_ACTION))) push(&o->a, sdup(l));
	return done(o != NULL);
}
static jint acts(JNIEnv *e, jint h, const char *m, jstring a, jstring b)
{
	char *p = jstr(e, a), *q = jstr(e, b);
	Str l = { 0 };
	jint r;
	sf(&l, "%s %s%s%s", m, p ? p : "", b ? " " : "", q ? q : "");
	r = act(h, l.p);
	free(p), free(q), free(l.p);
	return r;
}
J(ActionPeer, SetTransitionState)(A, jint h, jint flags)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_ACTION))) o->v[0] = flags;
	return done(o != NULL);
}
#define ACT(M) J(ActionPeer, Add##M)(A, jint h) { return act(h, #M); }
#define ACTI(M) J(ActionPeer, Add##M)(A, jint h, jint n) { char l[48]; snprintf(l, sizeof l, #M " %d", n); return act(h, l); }
#define ACTS(M) J(ActionPeer, Add##M)(A, jint h, jstring s) { return acts(e, h, #M, s, NULL); }
J(ActionPeer, AddGetURL)(A, jint h, jstring url, jstring target) { return acts(e, h, "GetURL", url, target); }
ACTI(GetURL2) ACTI(GotoFrame) ACTI(PushProperty) ACTI(WaitForFrame)
ACTS(GotoLabel) ACTS(Push) ACTS(TellTarget)
ACT(Add) ACT(And) ACT(AsciiToChar) ACT(Call) ACT(CharToAscii) ACT(CloneSprite) ACT(Divide) ACT(EndDrag)
ACT(EndIf) ACT(EndJump) ACT(Eq) ACT(GetProperty) ACT(GetTime) ACT(GetVariable) ACT(GotoFrame2) ACT(If)
ACT(Jump) ACT(Less) ACT(MBAsciiToChar) ACT(MBCharToAscii) ACT(MBStringExtract) ACT(MBStringLength)
ACT(Multiply) ACT(NextFrame) ACT(Not) ACT(Or) ACT(Play) ACT(Pop) ACT(PrevFrame) ACT(RandomNumber)
ACT(RemoveSprite) ACT(SetProperty) ACT(SetTarget2) ACT(SetVariable) ACT(StartDrag) ACT(Stop)
ACT(StopSounds) ACT(StringAdd) ACT(StringEq) ACT(StringExtract) ACT(StringLength) ACT(StringLess)
ACT(Subtract) ACT(ToInteger) ACT(ToggleQuality) ACT(Trace) ACT(WaitForFrame2)

/* Button: parts by state and layer, and action lists. */
NEWREL(ButtonPeer, K_BUTTON)
J(ButtonPeer, New2)(A)
{
	Obj *o;
	LOCK;
	setv(o = mk(K_BUTTON), fidx(K_BUTTON, "moveto"), 1);
	return done(newh(o));
}
J(ButtonPeer, AddAction)(A, jint h, jint ha)
{
	Obj *b, *a;
	LOCK;
	if (!(b = get(h, K_BUTTON)) || !(a = get(ha, K_ACTION))) return done(0);
	push(&b->aux, hold(a));
	return done(1);
}
static jint part(jint h, jint ho, int k, jint hm, jint state, jint layer)
{
	Obj *b, *x, *m, *p;
	LOCK;
	b = get(h, K_BUTTON), x = get(ho, k), m = hm ? get(hm, K_MATRIX) : NULL;
	if (!b || !x || (hm && !m) || holds(x, b)) return done(0);
	p = mk(K_PLACE);
	p->v[P_PART] = 1, p->v[P_STATES] = state, p->v[P_LAYER] = layer;
	if (m) memcpy(p->f, m->f, 4 * sizeof *p->f);
	push(&p->items, hold(x));
	push(&b->items, hold(p));
	return done(1);
}
J(ButtonPeer, AddScript)(A, jint h, jint o, jint m, jint state, jint layer) { return part(h, o, K_SCRIPT, m, state, layer); }
J(ButtonPeer, AddShape)(A, jint h, jint o, jint m, jint state, jint layer) { return part(h, o, K_SHAPE, m, state, layer); }
J(ButtonPeer, AddText)(A, jint h, jint o, jint m, jint state, jint layer) { return part(h, o, K_TEXT, m, state, layer); }
J(ButtonPeer, GetBounds)(A, jint h, jintArray out) { LOCK; return done(grect(e, out, get(h, K_BUTTON))); }
J(ButtonPeer, SetCenter)(A, jint h, jint x, jint y) { return fset(h, K_BUTTON, "centerx", x) && fset(h, K_BUTTON, "centery", y); }
FSET(ButtonPeer, SetTracking, K_BUTTON, jint, "tracking")

/* Text, EditText, Font, TextBuilder, Sound. */
NEWREL(TextPeer, K_TEXT)
J(TextPeer, GetBounds)(A, jint h, jintArray out) { LOCK; return done(grect(e, out, get(h, K_TEXT))); }
J(TextPeer, SetCenter)(A, jint h, jint x, jint y) { return fset(h, K_TEXT, "x", x) && fset(h, K_TEXT, "y", y); }
J(TextPeer, SetColor)(A, jint h, jint hc) { return scolor(h, K_TEXT, T_COLOR, hc); }
J(TextPeer, SetFont)(A, jint h, jint hf) { return sref(h, K_TEXT, 0, hf, K_FONT); }
SSET(TextPeer, SetString, K_TEXT, 0)
FSET(TextPeer, SetAlignment, K_TEXT, jint, "align")
FSET(TextPeer, SetIndent, K_TEXT, jint, "indent")
FSET(TextPeer, SetLeading, K_TEXT, jint, "leading")
FSET(TextPeer, SetLeftMargin, K_TEXT, jint, "leftmargin")
FSET(TextPeer, SetLineWidth, K_TEXT, jint, "linewidth")
FSET(TextPeer, SetPosition, K_TEXT, jint, "position")
FSET(TextPeer, SetRgb, K_TEXT, jint, "color")
FSET(TextPeer, SetRightMargin, K_TEXT, jint, "rightmargin")
FSET(TextPeer, SetSize, K_TEXT, jint, "size")
FSET(TextPeer, SetSpacing, K_TEXT, jint, "spacing")

NEWREL(EditTextPeer, K_EDIT)
#define EDIT(M, N) FSET(EditTextPeer, Set##M, K_EDIT, jint, N) FGET(EditTextPeer, Get##M, K_EDIT, N)
EDIT(Alignment, "align")
EDIT(Height, "height")
EDIT(Indent, "indent")
EDIT(Leading, "leading")
EDIT(LeftMargin, "leftmargin")
EDIT(MaxLength, "maxlength")
EDIT(RightMargin, "rightmargin")
SSET(EditTextPeer, SetString, K_EDIT, 0)
SGET(EditTextPeer, GetString, K_EDIT, 0)
SSET(EditTextPeer, SetVariable, K_EDIT, 1)
J(EditTextPeer, SetFont)(A, jint h, jint hf) { return sref(h, K_EDIT, 0, hf, K_FONT); }
J(EditTextPeer, GetBounds)(A, jint h, jintArray out) { LOCK; return done(grect(e, out, get(h, K_EDIT))); }
J(EditTextPeer, SetBounds)(A, jint h, jint hr)
{
	Obj *o, *r;
	int i;
	LOCK;
	if (!(o = get(h, K_EDIT)) || !(r = get(hr, K_RECT))) return done(0);
	for (i = 0; i < 4; i++) setv(o, E_X0 + i, r->v[i]);
	return done(1);
}
J(EditTextPeer, SetColor)(A, jint h, jint r, jint g, jint b)
{
	return r == clamp(r) && g == clamp(g) && b == clamp(b) && fset(h, K_EDIT, "color", rgb3(r, g, b));
}
J(EditTextPeer, GetProperty)(A, jint h, jint p, jbooleanArray out)
{
	Obj *o;
	LOCK;
	return done((o = get(h, K_EDIT)) && ob(e, out, (o->v[E_PROPS] & p) != 0));
}
J(EditTextPeer, SetProperty)(A, jint h, jint p, jboolean b)
{
	Obj *o;
	LOCK;
	if ((o = get(h, K_EDIT))) setv(o, E_PROPS, b ? o->v[E_PROPS] | p : o->v[E_PROPS] & ~p);
	return done(o != NULL);
}

static unsigned be(const unsigned char *p, int n) { unsigned v = 0; while (n--) v = v << 8 | *p++; return v; }
static int s16(unsigned v) { return v >= 0x8000 ? (int)v - 0x10000 : (int)v; }
static void metrics(Obj *f, const unsigned char *p, size_t n)	/* from a TrueType/OpenType file */
{
	size_t i, k, o, hh = 0;
	int em = 0;
	f->v[F_METRICS] = 0;
	for (i = 0, k = n < 12 ? 0 : be(p + 4, 2); i < k && 28 + 16 * i <= n; i++) {
		const unsigned char *t = p + 12 + 16 * i;
		o = be(t + 8, 4);
		if (!memcmp(t, "head", 4) && o < n && n - o >= 20) em = (int)be(p + o + 18, 2);
		if (!memcmp(t, "hhea", 4) && o < n && n - o >= 10) hh = o;
	}
	if (!em || !hh) return;
	f->v[F_ASC] = s16(be(p + hh + 4, 2)) * 1024 / em;
	f->v[F_DESC] = -s16(be(p + hh + 6, 2)) * 1024 / em;
	f->v[F_LEAD] = s16(be(p + hh + 8, 2)) * 1024 / em;
	f->v[F_METRICS] = 1;
}
static jint ffile(JNIEnv *e, jint h, jstring name, int i)
{
	char *p = jstr(e, name), *t = NULL;
	size_t n = 0;
	Obj *o;
	LOCK;
	if ((o = get(h, K_FONT)) && (t = slurp(p, &n))) {
		metrics(o, (const unsigned char *)t, n);
		free(o->s[i]), o->s[i] = p, p = NULL;
		free(t);
		return done(1);
	}
	free(p);
	return done(0);
}
NEWREL(FontPeer, K_FONT)
J(FontPeer, SetFile)(A, jint h, jstring name) { return ffile(e, h, name, 1); }
J(FontPeer, SetFftFile)(A, jint h, jstring name) { return ffile(e, h, name, 2); }
J(FontPeer, SetFont)(A, jint h, jstring name, jboolean bold, jboolean italic)
{
	char *p = jstr(e, name);
	Obj *o;
	int ok;
	LOCK;
	if ((ok = (o = get(h, K_FONT)) && p)) {
		free(o->s[0]), o->s[0] = p, p = NULL;
		o->v[F_BOLD] = bold != 0, o->v[F_ITALIC] = italic != 0;
	}
	free(p);
	return done(ok);
}
#define FM(M, I) J(FontPeer, M)(A, jint h, jintArray out) { Obj *o; LOCK; \
	return done((o = get(h, K_FONT)) && o->v[F_METRICS] && oi(e, out, o->v[I])); }
FM(GetAscent, F_ASC)
FM(GetDescent, F_DESC)
FM(GetLeading, F_LEAD)

NEWREL(TextBuilderPeer, K_TBUILD)
J(TextBuilderPeer, Build)(A, jint h, jint hs, jint hd)	/* a Text (or a Buffer's string) as a movie */
{
	Obj *s, *d, *t, *m;
	Box x = { 0 };
	LOCK;
	s = get(hs, K_ANY), d = get(hd, K_BUFFER);
	if (!get(h, K_TBUILD) || !s || !d || (s->kind != K_TEXT && s->kind != K_BUFFER)) return done(0);
	if (s->kind == K_TEXT) t = cp(s);
	else t = mk(K_TEXT), t->s[0] = text(s->d.p, s->d.n);
	push(&(m = mk(K_SCRIPT))->items, hold(t));
	bounds(m, &x);
	m->v[S_W] = x.x1 > 0 ? x.x1 : 0, m->v[S_H] = x.y1 > 0 ? x.y1 : 0;
	wto(&d->d, m);
	unref(m);
	return done(1);
}

NEWREL(SoundPeer, K_SOUND)

/*
 * Stand-in for the native virus engine "avenginemanager" (the maker's engine can't be had).
 * It does the engine's work for AVEngInterface in a small way: it loads the signature files that
 * the app copies from its assets (v3mobilen.v3d: "id|type|name" per line; v3mobiled.v3d: a
 * "VERSION=" line, then "id|pattern" per line, the pattern in hex so that the
 * app's own package, which carries these files, does not match), and scans files, folders and the installed apps'
 * packages for those byte patterns. Results use the engine's form "state|id|type|name[|path]".
 * The scope that the caller passes as the scan mode (AVCommonValue: 1 malware only, 2 including
 * unwanted apps, or the bits 1 virus | 2 PUP | 4 potential) always takes malware; a signature of
 * the unwanted-app type (4, ENG_DETECTED_TYPE_PUP) is reported only when it holds more than 1.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define E_NOENT (-2)
#define E_BUSY (-3)
#define E_CANCEL (-100)
#define E_ALREADY (-114)
#define MAX_SIGS 256
#define MAX_SCAN_BYTES (64L * 1024 * 1024)

typedef struct {
	int id, type;
	char name[128];
	char *pattern;
	size_t len;
} sig_t;

static sig_t sigs[MAX_SIGS];
static int sig_count = 0;
static int loaded = 0;
static char version[64];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int scanning = 0, cancelled = 0;
static volatile int scan_done = 0, scan_total = 0;

static void free_sigs(void) {
	for (int i = 0; i < sig_count; i++) free(sigs[i].pattern);
	sig_count = 0;
	loaded = 0;
	version[0] = 0;
}

static void chomp(char *s) {
	size_t n = strlen(s);
	while (n > 0 && (s[n - 1] == '\n' || s[n - 1] == '\r')) s[--n] = 0;
}

/* Reads both signature files from dir (which ends with '/'); 0 on success, E_NOENT otherwise. */
static int load_sigs(const char *dir) {
	char path[4096], line[1024];
	snprintf(path, sizeof path, "%sv3mobilen.v3d", dir);
	FILE *names = fopen(path, "r");
	snprintf(path, sizeof path, "%sv3mobiled.v3d", dir);
	FILE *data = fopen(path, "r");
	if (!names || !data) {
		if (names) fclose(names);
		if (data) fclose(data);
		return E_NOENT;
	}
	free_sigs();
	while (sig_count < MAX_SIGS && fgets(line, sizeof line, names)) {
		chomp(line);
		sig_t *s = &sigs[sig_count];
		if (line[0] == '#' || sscanf(line, "%d|%d|%127[^\n]", &s->id, &s->type, s->name) != 3) continue;
		s->pattern = NULL;
		sig_count++;
	}
	while (fgets(line, sizeof line, data)) {
		chomp(line);
		int id;
		char *bar = strchr(line, '|');
		if (strncmp(line, "VERSION=", 8) == 0) {
			snprintf(version, sizeof version, "%s", line + 8);
		} else if (bar && sscanf(line, "%d|", &id) == 1 && bar[1]) {
			for (int i = 0; i < sig_count; i++) {
				if (sigs[i].id == id && !sigs[i].pattern) {
					size_t n = strlen(bar + 1) / 2;
					sigs[i].pattern = malloc(n + 1);
					for (size_t k = 0; k < n; k++) sscanf(bar + 1 + 2 * k, "%2hhx", (unsigned char *) &sigs[i].pattern[k]);
					sigs[i].len = n;
				}
			}
		}
	}
	fclose(names);
	fclose(data);
	loaded = version[0] != 0;
	return loaded ? 0 : E_NOENT;
}

/* The signature in scope found in the file, or NULL; *err is set when the file can't be read. */
static const sig_t *match_file(const char *path, int scope, int *err) {
	*err = 0;
	FILE *f = fopen(path, "rb");
	if (!f) {
		*err = 1;
		return NULL;
	}
	struct stat st;
	long size = (fstat(fileno(f), &st) == 0 && st.st_size < MAX_SCAN_BYTES) ? st.st_size : MAX_SCAN_BYTES;
	char *buf = malloc(size + 1);
	size_t n = buf ? fread(buf, 1, size, f) : 0;
	fclose(f);
	const sig_t *found = NULL;
	for (int i = 0; buf && !found && i < sig_count; i++) {
		if ((sigs[i].type != 4 || (scope & ~1)) && sigs[i].pattern && sigs[i].len <= n && memmem(buf, n, sigs[i].pattern, sigs[i].len)) found = &sigs[i];
	}
	free(buf);
	return found;
}

typedef struct {
	char **paths;
	int count, cap;
} list_t;

static void add_path(list_t *l, const char *p) {
	if (l->count == l->cap) {
		l->cap = l->cap ? l->cap * 2 : 64;
		l->paths = realloc(l->paths, l->cap * sizeof(char *));
	}
	l->paths[l->count++] = strdup(p);
}

static void walk(list_t *l, const char *dir) {
	DIR *d = opendir(dir);
	struct dirent *e;
	struct stat st;
	char path[4096];
	if (!d) return;
	while ((e = readdir(d)) != NULL) {
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
		snprintf(path, sizeof path, "%s%s%s", dir, dir[strlen(dir) - 1] == '/' ? "" : "/", e->d_name);
		if (lstat(path, &st) != 0) continue;
		if (S_ISDIR(st.st_mode)) walk(l, path);
		else if (S_ISREG(st.st_mode)) add_path(l, path);
	}
	closedir(d);
}

/* The package files (ApplicationInfo.sourceDir) of the installed apps. */
static void add_installed_apps(JNIEnv *env, list_t *l, jobject ctx) {
	if (!ctx) return;
	jmethodID getPm = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ctx), "getPackageManager", "()Landroid/content/pm/PackageManager;");
	jobject pm = (*env)->CallObjectMethod(env, ctx, getPm);
	if ((*env)->ExceptionCheck(env) || !pm) { (*env)->ExceptionClear(env); return; }
	jmethodID getApps = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getInstalledApplications", "(I)Ljava/util/List;");
	jobject apps = (*env)->CallObjectMethod(env, pm, getApps, 0);
	if ((*env)->ExceptionCheck(env) || !apps) { (*env)->ExceptionClear(env); return; }
	jclass listCls = (*env)->FindClass(env, "java/util/List");
	jmethodID size = (*env)->GetMethodID(env, listCls, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, listCls, "get", "(I)Ljava/lang/Object;");
	jclass infoCls = (*env)->FindClass(env, "android/content/pm/ApplicationInfo");
	jfieldID sourceDir = (*env)->GetFieldID(env, infoCls, "sourceDir", "Ljava/lang/String;");
	jint n = (*env)->CallIntMethod(env, apps, size);
	for (jint i = 0; i < n; i++) {
		jobject info = (*env)->CallObjectMethod(env, apps, get, i);
		jstring dir = info ? (*env)->GetObjectField(env, info, sourceDir) : NULL;
		if (dir) {
			const char *p = (*env)->GetStringUTFChars(env, dir, NULL);
			struct stat st;
			if (stat(p, &st) == 0 && S_ISREG(st.st_mode)) add_path(l, p);
			(*env)->ReleaseStringUTFChars(env, dir, p);
		}
	}
}

static void set_int(JNIEnv *env, jobject obj, const char *field, int value) {
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "I"), value);
}

JNIEXPORT jint JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_loadEngine3(JNIEnv *env, jobject self, jobject ctx, jstring enginePath) {
	pthread_mutex_lock(&lock);
	int ret = E_ALREADY;
	if (!loaded) {
		const char *dir = (*env)->GetStringUTFChars(env, enginePath, NULL);
		ret = load_sigs(dir);
		(*env)->ReleaseStringUTFChars(env, enginePath, dir);
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_updateRule(JNIEnv *env, jobject self, jstring rulePath) {
	if (scanning) return E_BUSY;
	pthread_mutex_lock(&lock);
	const char *dir = (*env)->GetStringUTFChars(env, rulePath, NULL);
	char path[4096];
	snprintf(path, sizeof path, "%s%s", dir, dir[0] && dir[strlen(dir) - 1] == '/' ? "" : "/");
	(*env)->ReleaseStringUTFChars(env, rulePath, dir);
	/* The app puts new rule files beside the old ones as "<name>.new"; they take their place. */
	const char *rules[] = { "v3mobilen.v3d", "v3mobiled.v3d" };
	for (int i = 0; i < 2; i++) {
		char from[4200], to[4200];
		snprintf(to, sizeof to, "%s%s", path, rules[i]);
		snprintf(from, sizeof from, "%s.new", to);
		rename(from, to);
	}
	int ret = load_sigs(path);
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_unloadEngine(JNIEnv *env, jobject self) {
	if (scanning) return E_BUSY;
	pthread_mutex_lock(&lock);
	free_sigs();
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_getEngineVersion(JNIEnv *env, jobject self) {
	return loaded ? (*env)->NewStringUTF(env, version) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_scanFile3(JNIEnv *env, jobject self, jstring filePath, jint inRemoteMode, jint scanMode) {
	char out[512];
	if (!loaded) return (*env)->NewStringUTF(env, "-2|||");
	const char *p = (*env)->GetStringUTFChars(env, filePath, NULL);
	int err;
	const sig_t *s = match_file(p, scanMode, &err);
	(*env)->ReleaseStringUTFChars(env, filePath, p);
	if (err) snprintf(out, sizeof out, "%d|||", E_NOENT);
	else if (s) snprintf(out, sizeof out, "1|%d|%d|%s", s->id, s->type, s->name);
	else snprintf(out, sizeof out, "0|0|0|");
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_scanFiles3(JNIEnv *env, jobject self, jint isAppsBackupPath, jstring dirPath, jint scanMode, jobject result, jobject ctx) {
	if (!loaded) return E_NOENT;
	pthread_mutex_lock(&lock);
	if (scanning) {
		pthread_mutex_unlock(&lock);
		return E_BUSY;
	}
	scanning = 1;
	cancelled = 0;
	scan_done = scan_total = 0;
	pthread_mutex_unlock(&lock);

	list_t l = { 0 };
	if (isAppsBackupPath != 0) add_installed_apps(env, &l, ctx);
	if (dirPath) {
		const char *dir = (*env)->GetStringUTFChars(env, dirPath, NULL);
		walk(&l, dir);
		(*env)->ReleaseStringUTFChars(env, dirPath, dir);
	}
	scan_total = l.count;
	jobject found = (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, result), "detect_list", "Ljava/util/ArrayList;"));
	jmethodID add = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/ArrayList"), "add", "(Ljava/lang/Object;)Z");
	int detected = 0, ret = 0;
	for (int i = 0; i < l.count; i++) {
		if (cancelled) {
			ret = E_CANCEL;
			break;
		}
		int err;
		const sig_t *s = match_file(l.paths[i], scanMode, &err);
		if (s) {
			char line[4600];
			snprintf(line, sizeof line, "1|%d|%d|%s|%s", s->id, s->type, s->name, l.paths[i]);
			jstring js = (*env)->NewStringUTF(env, line);
			(*env)->CallBooleanMethod(env, found, add, js);
			(*env)->DeleteLocalRef(env, js);
			detected++;
		}
		scan_done = i + 1;
	}
	set_int(env, result, "total_cnt", l.count);
	set_int(env, result, "completed_cnt", scan_done);
	set_int(env, result, "detected_cnt", detected);
	for (int i = 0; i < l.count; i++) free(l.paths[i]);
	free(l.paths);
	scanning = 0;
	return ret;
}

JNIEXPORT jint JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_cancelScanFiles(JNIEnv *env, jobject self) {
	cancelled = 1;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_telsarix_mobilecommon_AntiVirus_AVEngInterface_nativeReadScanStatus(JNIEnv *env, jobject self) {
	char out[32];
	snprintf(out, sizeof out, "%d|%d", scan_done, scan_total);
	return (*env)->NewStringUTF(env, out);
}

/*
 * Stand-in for the game's native library, libndksetup.so, whose code is not in this repository.
 * It plays no game. Each native method of MainView appends a line with its name and arguments to
 * ndksetup.log in the folder handed to setFilePath (calls made before the first path arrives are
 * written then); calls that repeat every frame with the same values are written once.
 * getFrameOptions stands in for what the game asks of the Java side: it clears the one-frame sound
 * slots, then writes each "index value" line of frameoptions.txt in that folder, if the file is
 * there, into the array and deletes the file. A theme or colour written there (slots 27 and 28) is
 * what getTheme and getThemeColor answer; both start at 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define SOUND_SLOTS 15
#define THEME_SLOT 27
#define THEME_COLOR_SLOT 28

enum { REPEAT_UPDATE, REPEAT_RENDER, REPEAT_TEXTURES, REPEAT_ACCELEROMETER, REPEAT_COUNT };

static char folder[4096];
static char pending[65536];
static char lastLines[REPEAT_COUNT][4096];
static int theme, themeColor;

static void appendToLog(const char *text) {
  char path[4200];
  FILE *log;
  if (!folder[0]) {
    strncat(pending, text, sizeof(pending) - strlen(pending) - 1);
    return;
  }
  snprintf(path, sizeof(path), "%s/ndksetup.log", folder);
  log = fopen(path, "a");
  if (log) {
    fputs(text, log);
    fclose(log);
  }
}

/* repeat is one of REPEAT_*, for calls made every frame, or -1 for a line always written */
static void logCall(int repeat, const char *format, ...) {
  char line[4096];
  va_list args;
  va_start(args, format);
  vsnprintf(line, sizeof(line) - 1, format, args);
  va_end(args);
  strcat(line, "\n");
  if (repeat >= 0) {
    if (strcmp(lastLines[repeat], line) == 0)
      return;
    strcpy(lastLines[repeat], line);
  }
  appendToLog(line);
}

static int stringLength(JNIEnv *env, jstring text) {
  return text ? (*env)->GetStringLength(env, text) : -1;
}

#define NATIVE(name) JNICALL Java_com_calreza_HappyPooPlunge_android_MainView_##name

void NATIVE(setFilePath)(JNIEnv *env, jobject self, jstring path) {
  const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
  snprintf(folder, sizeof(folder), "%s", chars);
  (*env)->ReleaseStringUTFChars(env, path, chars);
  memset(lastLines, 0, sizeof(lastLines));
  theme = themeColor = 0;
  appendToLog(pending);
  pending[0] = 0;
  logCall(-1, "setFilePath %s", folder);
}

void NATIVE(addSpritesXML)(JNIEnv *env, jobject self, jstring text) {
  logCall(-1, "addSpritesXML %d", stringLength(env, text));
}

void NATIVE(bitmapFontFromString)(JNIEnv *env, jobject self, jstring text, jint fontID) {
  logCall(-1, "bitmapFontFromString %d %d", stringLength(env, text), fontID);
}

void NATIVE(basicLoadData)(JNIEnv *env, jobject self) { logCall(-1, "basicLoadData"); }
void NATIVE(configureInstance)(JNIEnv *env, jobject self) { logCall(-1, "configureInstance"); }
void NATIVE(setupView)(JNIEnv *env, jobject self) { logCall(-1, "setupView"); }
void NATIVE(frameRender)(JNIEnv *env, jobject self) { logCall(REPEAT_RENDER, "frameRender"); }
void NATIVE(buildSpriteLookup)(JNIEnv *env, jobject self, jint fontID) { logCall(-1, "buildSpriteLookup %d", fontID); }
void NATIVE(firstLoad)(JNIEnv *env, jobject self) { logCall(-1, "firstLoad"); }
void NATIVE(storeViewAvailable)(JNIEnv *env, jobject self) { logCall(-1, "storeViewAvailable"); }
void NATIVE(storeTextureAvailable)(JNIEnv *env, jobject self) { logCall(-1, "storeTextureAvailable"); }
void NATIVE(resetTheme)(JNIEnv *env, jobject self) { logCall(-1, "resetTheme"); }
void NATIVE(enableSharing)(JNIEnv *env, jobject self) { logCall(-1, "enableSharing"); }
void NATIVE(refreshTilt)(JNIEnv *env, jobject self) { logCall(-1, "refreshTilt"); }
void NATIVE(nativeReturnFromBackground)(JNIEnv *env, jobject self) { logCall(-1, "nativeReturnFromBackground"); }
void NATIVE(saveData)(JNIEnv *env, jobject self) { logCall(-1, "saveData"); }

jboolean NATIVE(needStoreTexture)(JNIEnv *env, jobject self) {
  logCall(-1, "needStoreTexture");
  return JNI_FALSE;
}

jboolean NATIVE(backPressed)(JNIEnv *env, jobject self) {
  logCall(-1, "backPressed");
  return JNI_FALSE;
}

jint NATIVE(getTheme)(JNIEnv *env, jobject self) {
  logCall(-1, "getTheme");
  return theme;
}

jint NATIVE(getThemeColor)(JNIEnv *env, jobject self) {
  logCall(-1, "getThemeColor");
  return themeColor;
}

void NATIVE(makeGameFont)(JNIEnv *env, jobject self, jfloatArray config) {
  char line[4096];
  int count = config ? (*env)->GetArrayLength(env, config) : -1, i, used;
  jfloat *values = count > 0 ? (*env)->GetFloatArrayElements(env, config, NULL) : NULL;
  used = snprintf(line, sizeof(line), "makeGameFont %d", count);
  for (i = 0; values && i < count && used < (int) sizeof(line) - 16; i++)
    used += snprintf(line + used, sizeof(line) - used, " %g", values[i]);
  if (values)
    (*env)->ReleaseFloatArrayElements(env, config, values, JNI_ABORT);
  logCall(-1, "%s", line);
}

void NATIVE(setViewSize)(JNIEnv *env, jobject self, jfloat width, jfloat height, jfloat factor, jfloat left, jfloat bottom) {
  logCall(-1, "setViewSize %g %g %g %g %g", width, height, factor, left, bottom);
}

void NATIVE(setTextures)(JNIEnv *env, jobject self, jint fontID, jint storeFrontID, jfloat fontScale, jint themeBackgroundID, jint themeExtraID) {
  logCall(REPEAT_TEXTURES, "setTextures %d %d %g %d %d", fontID, storeFrontID, fontScale, themeBackgroundID, themeExtraID);
}

void NATIVE(frameUpdate)(JNIEnv *env, jobject self, jfloat elapsedS) {
  logCall(REPEAT_UPDATE, "frameUpdate %g", elapsedS);
}

void NATIVE(setThemeSize)(JNIEnv *env, jobject self, jfloat width, jfloat height) {
  logCall(-1, "setThemeSize %g %g", width, height);
}

void NATIVE(startIAPProcess)(JNIEnv *env, jobject self, jint moneyID) { logCall(-1, "startIAPProcess %d", moneyID); }
void NATIVE(endIAPProcess)(JNIEnv *env, jobject self, jint unlockID) { logCall(-1, "endIAPProcess %d", unlockID); }

void NATIVE(setIAPPriceString)(JNIEnv *env, jobject self, jint moneyID, jstring price) {
  const char *chars = price ? (*env)->GetStringUTFChars(env, price, NULL) : NULL;
  logCall(-1, "setIAPPriceString %d %s", moneyID, chars ? chars : "null");
  if (chars)
    (*env)->ReleaseStringUTFChars(env, price, chars);
}

void NATIVE(getFrameOptions)(JNIEnv *env, jobject self, jintArray options) {
  char path[4200], line[4096] = "getFrameOptions";
  int count = (*env)->GetArrayLength(env, options), index, value, i;
  jint *slots = (*env)->GetIntArrayElements(env, options, NULL);
  FILE *requests;
  for (i = 0; i < SOUND_SLOTS && i < count; i++)
    slots[i] = 0;
  snprintf(path, sizeof(path), "%s/frameoptions.txt", folder);
  requests = folder[0] ? fopen(path, "r") : NULL;
  if (requests) {
    while (fscanf(requests, "%d %d", &index, &value) == 2) {
      if (index < 0 || index >= count)
        continue;
      slots[index] = value;
      if (index == THEME_SLOT)
        theme = value;
      if (index == THEME_COLOR_SLOT)
        themeColor = value;
      snprintf(line + strlen(line), sizeof(line) - strlen(line), " %d=%d", index, value);
    }
    fclose(requests);
    remove(path);
    logCall(-1, "%s", line);
  }
  (*env)->ReleaseIntArrayElements(env, options, slots, 0);
}

void NATIVE(touchAborted)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint pointerID) {
  logCall(-1, "touchAborted %g %g %d", x, y, pointerID);
}

void NATIVE(touchEndedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint pointerID) {
  logCall(-1, "touchEndedAt %g %g %d", x, y, pointerID);
}

void NATIVE(touchMovedTo)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint pointerID) {
  logCall(-1, "touchMovedTo %g %g %d", x, y, pointerID);
}

void NATIVE(touchedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y, jint pointerID) {
  logCall(-1, "touchedAt %g %g %d", x, y, pointerID);
}

void NATIVE(accelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
  logCall(REPEAT_ACCELEROMETER, "accelerometer %g %g %g", x, y, z);
}

void NATIVE(nativeUpdateProduct)(JNIEnv *env, jobject self, jboolean normalServer, jboolean processPurchases, jboolean amazonStore,
    jboolean enableBackups, jboolean unlimitedCoinPurchases, jboolean skipHomeWork, jboolean showDoors, jint shopClicks, jint chestReward) {
  logCall(-1, "nativeUpdateProduct %d %d %d %d %d %d %d %d %d", normalServer, processPurchases, amazonStore, enableBackups,
      unlimitedCoinPurchases, skipHomeWork, showDoors, shopClicks, chestReward);
}

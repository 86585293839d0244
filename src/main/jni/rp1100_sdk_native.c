/*
 * Native part of com.zentemex.rp1100.sdk.util.SerialPort: a tty opened in raw mode over termios.
 * Failures are returned as -errno.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define SERIAL_PORT(name) Java_com_zentemex_rp1100_sdk_util_SerialPort_##name

static speed_t to_speed(jint baudrate)
{
	switch (baudrate) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	case 230400: return B230400;
	case 460800: return B460800;
	case 921600: return B921600;
	default: return 0;
	}
}

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Waits until fd can be read or the deadline passes: 1, 0 on timeout, or -errno. */
static int wait_readable(int fd, long long deadline)
{
	struct pollfd pfd = { .fd = fd, .events = POLLIN };
	for (;;) {
		long long left = deadline - now_ms();
		int r = poll(&pfd, 1, left > 0 ? (int) left : 0);
		if (r >= 0)
			return r;
		if (errno != EINTR)
			return -errno;
	}
}

/* Reads what arrives within timeout_ms, at most count bytes, into buff at from. */
static jint read_into(JNIEnv *env, jint fd, jbyteArray buff, jint from, jint count, jint timeout_ms)
{
	if (count == 0)
		return 0;
	jbyte *data = malloc(count);
	if (data == NULL)
		return -ENOMEM;
	int n = wait_readable(fd, now_ms() + timeout_ms);
	if (n > 0) {
		n = read(fd, data, count);
		if (n < 0)
			n = (errno == EAGAIN) ? 0 : -errno;
	}
	if (n > 0)
		(*env)->SetByteArrayRegion(env, buff, from, n, data);
	free(data);
	return n;
}

JNIEXPORT jint JNICALL SERIAL_PORT(open)(JNIEnv *env, jobject thiz, jstring port, jint baudrate)
{
	speed_t speed = to_speed(baudrate);
	if (speed == 0)
		return -EINVAL;
	const char *path = (*env)->GetStringUTFChars(env, port, NULL);
	int fd = open(path, O_RDWR | O_NOCTTY | O_NONBLOCK);
	(*env)->ReleaseStringUTFChars(env, port, path);
	if (fd < 0)
		return -errno;

	struct termios cfg;
	if (tcgetattr(fd, &cfg) < 0) {
		int err = errno;
		close(fd);
		return -err;
	}
	cfmakeraw(&cfg);
	cfsetispeed(&cfg, speed);
	cfsetospeed(&cfg, speed);
	cfg.c_cflag |= CLOCAL | CREAD;
	if (tcsetattr(fd, TCSANOW, &cfg) < 0) {
		int err = errno;
		close(fd);
		return -err;
	}
	return fd;
}

JNIEXPORT jint JNICALL SERIAL_PORT(close)(JNIEnv *env, jobject thiz, jint fd)
{
	return close(fd) < 0 ? -errno : 0;
}

/* Writes all count bytes: the number written, or -errno. */
JNIEXPORT jint JNICALL SERIAL_PORT(write)(JNIEnv *env, jobject thiz, jint fd, jbyteArray buff, jint count)
{
	jbyte *data = (*env)->GetByteArrayElements(env, buff, NULL);
	if (count > (*env)->GetArrayLength(env, buff))
		count = (*env)->GetArrayLength(env, buff);
	int done = 0;
	while (done < count) {
		int n = write(fd, data + done, count - done);
		if (n >= 0) {
			done += n;
		} else if (errno == EAGAIN) {
			struct pollfd pfd = { .fd = fd, .events = POLLOUT };
			poll(&pfd, 1, -1);
		} else if (errno != EINTR) {
			done = -errno;
			break;
		}
	}
	(*env)->ReleaseByteArrayElements(env, buff, data, JNI_ABORT);
	return done;
}

JNIEXPORT jint JNICALL SERIAL_PORT(read)(JNIEnv *env, jobject thiz, jint fd, jbyteArray buff, jint count, jint timeout_ms)
{
	return read_into(env, fd, buff, 0, count, timeout_ms);
}

JNIEXPORT jint JNICALL SERIAL_PORT(readFrom)(JNIEnv *env, jobject thiz, jint fd, jbyteArray buff, jint from, jint count, jint timeout_ms)
{
	return read_into(env, fd, buff, from, count, timeout_ms);
}

/* Reads up to and including a newline, at most count bytes, within timeout_ms. */
JNIEXPORT jint JNICALL SERIAL_PORT(readln)(JNIEnv *env, jobject thiz, jint fd, jbyteArray buff, jint count, jint timeout_ms)
{
	long long deadline = now_ms() + timeout_ms;
	int done = 0;
	while (done < count) {
		jbyte c;
		int n = wait_readable(fd, deadline);
		if (n > 0) {
			n = read(fd, &c, 1);
			if (n < 0 && (errno == EAGAIN || errno == EINTR))
				continue;
			if (n < 0)
				n = -errno;
		}
		if (n < 0)
			return n;
		if (n == 0)
			break;
		(*env)->SetByteArrayRegion(env, buff, done++, 1, &c);
		if ((*env)->ExceptionCheck(env) || c == '\n')
			break;
	}
	return done;
}

JNIEXPORT jstring JNICALL SERIAL_PORT(version)(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "rp1100_sdk_native 1.0");
}

package app.support.dialog;

import android.app.NotificationChannel;

/**
 * Вспомогательный класс для создания каналов уведомлений.
 */
public final class NotificationChannels {

    /**
     * Создает канал уведомлений с заданными идентификатором, именем и важностью.
     */
    public static NotificationChannel create(String id, CharSequence name, int importance) {
        // NotificationChannel exists only from API 26, so callers must check the platform version
        // first.
        return new NotificationChannel(id, name, importance);
    }
}

package norrarix.ott

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.core.MatchReminderScheduler
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.presentation.events.MatchDay
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

/** The sports events screen, match reminders and the periodic work, against stubs.SportsStub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class SportsTest {
    private val today = LocalDate.now(DEVICE_ZONE)
    /** The device's zone for the test (Robolectric puts the machine's back before each test). */
    @get:Rule(order = -1) val deviceZone = object : ExternalResource() {
        private val machineZone = TimeZone.getDefault()
        override fun before() = TimeZone.setDefault(TimeZone.getTimeZone(DEVICE_ZONE))
        override fun after() = TimeZone.setDefault(machineZone)
    }
    @get:Rule(order = 0) val standIns = StandIns(today)
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    private fun text(id: Int) = app.getString(id)

    /** Opens the events screen from the bell of the home top bar (the "notifications" route). */
    private fun openEvents() {
        val bell = hasContentDescription(text(R.string.settings_notifications))
        rule.waitUntil(20_000) { rule.onAllNodes(bell).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(bell).performClick()
        rule.waitForText(text(R.string.events_tab_matches))
    }

    @Test fun aDaysMatchesShowAndAMatchOpensItsLineups() {
        openEvents()
        // Today's matches by default; yesterday's from the day chips.
        rule.waitForText("Kestrel Town", timeoutMs = 20_000)
        rule.onNodeWithText(MatchDay.YESTERDAY.label).performClick()
        rule.waitForText("Port Sela SC", timeoutMs = 20_000)
        assertTrue(rule.onAllNodes(hasText("Kestrel Town")).fetchSemanticsNodes().isEmpty())
        rule.onAllNodesWithText("Harbor City FC")[0].performClick()
        // The sheet opens on the details (stadium); its lineup tab shows both formations and captains.
        rule.waitForText("Lighthouse Arena", timeoutMs = 20_000)
        rule.onNodeWithText("التشكيلة").performClick()
        rule.waitForText("4-4-2", timeoutMs = 20_000)
        rule.onAllNodesWithText("4-3-3")[0].assertExists()
        assertEquals(2, rule.onAllNodes(hasText("(C)", substring = true)).fetchSemanticsNodes().size)
    }

    /** Opens the events screen's [tab], then the [item] it lists, and waits until [shown] shows. */
    private fun openFromTab(tab: Int, item: String, shown: String) {
        openEvents()
        rule.onNodeWithText(text(tab)).performClick()
        rule.waitForText(item, timeoutMs = 20_000)
        rule.onNodeWithText(item).performClick()
        rule.waitForText(shown, timeoutMs = 20_000)
    }

    @Test fun aLeaguesStandingsShowInOrder() {
        openFromTab(R.string.events_tab_standings, "Northland Premier League", "Harbor City FC")
        fun top(name: String) = rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top
        // 30 points before 28 before 22 (Stonebridge) before 20 (Ashvale).
        assertTrue(top("Harbor City FC") < top("Redmoor United"))
        assertTrue(top("Stonebridge Athletic") < top("Ashvale Rovers"))
        rule.onAllNodesWithText("30")[0].assertExists()
    }

    @Test fun aNewsItemOpensItsArticle() {
        // The sheet loads the article page and shows its body paragraphs.
        openFromTab(R.string.events_tab_news, "Millbrook Wanderers fight back at Kestrel",
            "Millbrook Wanderers came from two goals down at Kestrel Fields.")
    }

    @Test fun aReminderAlarmBeforeKickoffPostsTheNotification() {
        // Notifications on as a user turns them on: Profile, Settings, the switch (permission granted).
        shadowOf(app as android.app.Application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val profile = hasContentDescription(text(R.string.profile_title))
        rule.waitUntil(20_000) { rule.onAllNodes(profile).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(profile).performClick()
        rule.waitForText(text(R.string.settings_title))
        rule.onNodeWithText(text(R.string.settings_title)).performScrollTo().performClick()
        rule.waitForText(text(R.string.settings_language))
        val switch = isToggleable() and hasParent(hasText(text(R.string.settings_notifications)))
        // The switch shows on until the store's first value (off) arrives.
        rule.waitUntil(10_000) { rule.onAllNodes(switch and isOff()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(switch).performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(switch and isOn()).fetchSemanticsNodes().isNotEmpty() }

        runBlocking { MatchReminderScheduler.scheduleReminders(app) }
        val alarms = alarms()
        val kickoffs = upcomingKickoffs()
        assertEquals(kickoffs.size, alarms.size)
        val first = alarms.minBy { it.triggerAtMs }
        val (title, kickoff) = kickoffs.entries.minBy { it.value }
        assertEquals(kickoff - TimeUnit.MINUTES.toMillis(10), first.triggerAtMs)

        first.operation!!.send()
        val posted = awaitNotification()
        assertEquals(title, posted.extras.getString("android.title"))
        assertEquals(text(R.string.notification_match_starting_soon), posted.extras.getString("android.text"))
    }

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Today's upcoming matches, by kickoff: 21:45 and 23:00 Riyadh time, ahead of the clock in [DEVICE_ZONE]. */
    private fun upcomingKickoffs() = mapOf(
        "Harbor City FC - Port Sela SC" to LocalTime.of(21, 45),
        "Redmoor United - Dunes Falcons" to LocalTime.of(23, 0),
    ).mapValues { today.atTime(it.value).toInstant(ZoneOffset.ofHours(3)).toEpochMilli() }

    private fun awaitLooper(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun awaitNotification(): android.app.Notification {
        awaitLooper { notifications.allNotifications.isNotEmpty() }
        return notifications.allNotifications.single()
    }

    @Test fun periodicWorkIsEnqueuedAtStartAndItsFirstDailyRunRecommendsAnUnfinishedTitle() {
        // Notifications on and allowed, and a movie left at two thirds.
        shadowOf(app as android.app.Application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        val history = DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl.watchHistoryDataStoreProvider(
            (app as MyTvApp).generatedComponent() as DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl).get()
        runBlocking {
            UserPreferencesDataStore(app).setNotificationsEnabled(true)
            history.recordStart(900101, "movie", "The Lantern Keeper", null, null, "2026", null, null, null, null)
            history.updateProgress(900101, "movie", 4_000, 6_000)
        }
        // androidx.startup's provider as the system starts it (Robolectric installs none): WorkManager,
        // then the app's periodic work, whose first runs start at once. Only one test can start it.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "norrarix.ott.androidx-startup")
        val work = WorkManager.getInstance(app)
        fun infos(name: String) = work.getWorkInfosForUniqueWork(name).get().single()
        assertEquals(TimeUnit.HOURS.toMillis(6), infos("match_refresh").periodicityInfo!!.repeatIntervalMillis)
        assertEquals(TimeUnit.DAYS.toMillis(1), infos("recommendation_daily").periodicityInfo!!.repeatIntervalMillis)
        val posted = awaitNotification()
        assertEquals("The Lantern Keeper", posted.extras.getString("android.title"))
        assertEquals(text(R.string.notification_continue_watching), posted.extras.getString("android.text"))
        // The match refresh set today's kickoff alarms; both ended in success and wait for their next period.
        val names = listOf("match_refresh", "recommendation_daily")
        awaitLooper { alarms().size == upcomingKickoffs().size && names.all { infos(it).state == WorkInfo.State.ENQUEUED } }
        assertEquals(upcomingKickoffs().size, alarms().size)
        for (name in names) {
            assertEquals(WorkInfo.State.ENQUEUED, infos(name).state)
            assertEquals(0, infos(name).runAttemptCount)
        }
    }

    companion object {
        /**
         * The device's zone, UTC+14: its date's evening kickoffs (Riyadh time, UTC+3) are always
         * ahead of the clock, so the reminders are set whatever the hour the tests run.
         */
        val DEVICE_ZONE: ZoneId = ZoneId.of("Pacific/Kiritimati")
    }
}

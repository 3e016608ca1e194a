package norrarix.ott

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsOff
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
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import norrarix.ott.presentation.events.MatchDay
import norrarix.ott.testing.StandIns
import norrarix.ott.testing.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlarmManager

/** Issue 9: the sports events screen, match reminders and the periodic work, against stubs.SportsStub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class SportsTest {
    @get:Rule(order = 0) val standIns = StandIns(today = LocalDate.now())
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

    @Test fun aLeaguesStandingsShowInOrder() {
        openEvents()
        rule.onNodeWithText(text(R.string.events_tab_standings)).performClick()
        rule.waitForText("Northland Premier League", timeoutMs = 20_000)
        rule.onNodeWithText("Northland Premier League").performClick()
        rule.waitForText("Harbor City FC", timeoutMs = 20_000)
        fun top(name: String) = rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top
        // 30 points before 28 before 22 (Stonebridge) before 20 (Ashvale).
        assertTrue(top("Harbor City FC") < top("Redmoor United"))
        assertTrue(top("Stonebridge Athletic") < top("Ashvale Rovers"))
        rule.onAllNodesWithText("30")[0].assertExists()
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
        rule.onNode(switch).performScrollTo().assertIsOff().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(switch and isOn()).fetchSemanticsNodes().isNotEmpty() }

        runBlocking { MatchReminderScheduler.scheduleReminders(app) }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // Today's upcoming matches kick off at 21:45 and 23:00 Riyadh time (18:45, 20:00 UTC).
        val kickoffs = mapOf(
            "Harbor City FC - Port Sela SC" to LocalDate.now().atTime(18, 45),
            "Redmoor United - Dunes Falcons" to LocalDate.now().atTime(20, 0),
        ).mapValues { it.value.toInstant(ZoneOffset.UTC).toEpochMilli() }
            .filterValues { it - TimeUnit.MINUTES.toMillis(10) > System.currentTimeMillis() }
        assertEquals(kickoffs.size, alarms.size)
        if (alarms.isEmpty()) return
        val first = alarms.minBy { it.triggerAtMs }
        val (title, kickoff) = kickoffs.entries.minBy { it.value }
        assertEquals(kickoff - TimeUnit.MINUTES.toMillis(10), first.triggerAtMs)

        first.operation!!.send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val deadline = System.currentTimeMillis() + 10_000
        while (notifications.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val posted = notifications.allNotifications.single()
        assertEquals(title, posted.extras.getString("android.title"))
        assertEquals(text(R.string.notification_match_starting_soon), posted.extras.getString("android.text"))
    }

    @Test fun periodicWorkIsEnqueuedAtStart() {
        // Robolectric installs no manifest provider: start androidx.startup's as the system does.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "norrarix.ott.androidx-startup")
        val work = WorkManager.getInstance(app)
        fun infos(name: String) = work.getWorkInfosForUniqueWork(name).get()
        val match = infos("match_refresh").single()
        val daily = infos("recommendation_daily").single()
        assertTrue(match.state == WorkInfo.State.ENQUEUED || match.state == WorkInfo.State.RUNNING)
        assertTrue(daily.state == WorkInfo.State.ENQUEUED || daily.state == WorkInfo.State.RUNNING)
        assertEquals(TimeUnit.HOURS.toMillis(6), match.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.periodicityInfo!!.repeatIntervalMillis)
    }
}

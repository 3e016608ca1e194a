/*
 * Acts as one restart callback for many unrelated composables. Each instance stores a target index
 * and two arguments, and invoke sends them to one composable function when the Compose runtime
 * calls back with a Composer and a changed-flags value. The two arguments are held as plain
 * Objects and cast back to the chosen target's parameter types, so the index and the arguments
 * given at construction must match. Unit-returning targets get the stored flags with bit 0 set,
 * passed through RecomposeScopeImplKt.updateChangedFlags. The other targets get the stored flags
 * as an ordinary int plus the runtime's changed value, and their own return value is passed back.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;
import androidx.navigation.NavController;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import norrarix.ott.data.local.entity.WatchHistoryEntity;
import norrarix.ott.data.remote.aflaam.ServerGroup;
import norrarix.ott.data.remote.aflaam.VideoLink;
import norrarix.ott.domain.model.CastMember;
import norrarix.ott.presentation.events.EventsScreenKt;
import norrarix.ott.presentation.events.League;
import norrarix.ott.presentation.events.MatchDay;
import norrarix.ott.presentation.events.MatchDetailsSheetKt;
import norrarix.ott.presentation.events.NewsDetailSheetKt;
import norrarix.ott.presentation.events.NewsItem;
import norrarix.ott.presentation.events.YsMatchItem;
import norrarix.ott.presentation.favorites.FavoritesViewModel;
import norrarix.ott.presentation.livetv.LiveTvViewModel;
import norrarix.ott.presentation.movies.MoviesViewModel;
import norrarix.ott.presentation.profile.ProfileViewModel;
import norrarix.ott.presentation.search.SearchViewModel;
import norrarix.ott.presentation.settings.SettingsViewModel;
import norrarix.ott.presentation.tv.TvSettingsViewModel;
import norrarix.ott.presentation.tvshows.TvShowsViewModel;
import norrarix.ott.presentation.xtream.XtreamModeViewModel;

/**
 * Implements raw Function2, so both invoke parameters arrive as Object and every argument type is
 * checked only by the casts inside each case.
 */
public final class DayTabsUpdater implements Function2 {
    /**
     * Picks the target composable: 0 through 27 each have a case, and every other value, including
     * negatives, falls to the default XtreamNavScreen branch.
     */
    public final int $surfaceId;
    /**
     * First argument of the target, such as a NavController, a list, a map or an item; its runtime
     * type must fit the cast used by the case for $surfaceId, or invoke throws ClassCastException.
     */
    public final Object $p0;
    /**
     * Second argument, usually a callback, Modifier, FocusRequester or view model; case 24 passes
     * it on with no cast.
     */
    public final Object $p1;
    /**
     * For Unit-returning targets this is the changed bitmask, forwarded after bit 0 is set; for
     * cases 1 to 6, 10 and 15 it is an extra int parameter placed before the Composer.
     */
    public final int $flags;

    /**
     * Takes the flags first and the index second, unlike the field order, so callers must keep
     * this order; for example new DayTabsUpdater(0, 9, nav, vm) later renders LiveTvScreen with
     * flags 0, not the reverse.
     */
    public DayTabsUpdater(int $flags, int $surfaceId, Object $p0, Object $p1) {
        this.$surfaceId = $surfaceId;
        this.$p0 = $p0;
        this.$p1 = $p1;
        this.$flags = $flags;
    }

    /* Recomposes the composable selected by $surfaceId with the captured arguments. */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The runtime supplies the Composer to draw into, and it is handed unchanged to whichever
        // target is chosen.
        Composer composer = (Composer) obj;
        // Unboxed only by the cases that return the target's result; the Unit-returning cases
        // ignore it and build their flags from $flags, so a null here fails only in those other
        // cases.
        Integer changed = (Integer) obj2;
        switch (this.$surfaceId) {
            // Example: with $flags 4, TextLabel receives updateChangedFlags(5), since 4 | 1 is 5;
            // a $flags that already has bit 0 set stays unchanged by the OR.
            case 0:
                TextLabelKt.TextLabel((String) this.$p0, (Modifier) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 1:
                // The target's own result is returned as is rather than Unit.INSTANCE, so the
                // caller of invoke sees whatever leagueCard produces.
                return EventsScreenKt.leagueCard((League) this.$p0, (Function0) this.$p1, this.$flags, composer, changed.intValue());
            case 2:
                return EventsScreenKt.newsCard((NewsItem) this.$p0, (Function1) this.$p1, this.$flags, composer, changed.intValue());
            case 3:
                return EventsScreenKt.itemList((List) this.$p0, (Function1) this.$p1, this.$flags, composer, changed.intValue());
            case 4:
                return EventsScreenKt.titledSection((String) this.$p0, (List) this.$p1, this.$flags, composer, changed.intValue());
            case 5:
                return EventsScreenKt.matchDayTab((MatchDay) this.$p0, (Function1) this.$p1, this.$flags, composer, changed.intValue());
            case 6:
                return EventsScreenKt.groupedList((Map) this.$p0, (Function1) this.$p1, this.$flags, composer, changed.intValue());
            case 7:
                FavoritesScreenKt.FavoritesScreen((NavController) this.$p0, (FavoritesViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 8:
                WatchHistoryItemKt.WatchHistoryItem((WatchHistoryEntity) this.$p0, (Function0) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 9:
                LiveTvScreenKt.LiveTvScreen((NavController) this.$p0, (LiveTvViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 10:
                return MatchDetailsSheetKt.matchDetailsSheet((YsMatchItem) this.$p0, (Function0) this.$p1, this.$flags, composer, changed.intValue());
            case 11:
                MovieDetailComposablesKt.VideoLinkItem((VideoLink) this.$p0, (Function0) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 12:
                MovieDetailComposablesKt.ServerGroupItem((ServerGroup) this.$p0, (Function0) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 13:
                MovieDetailComposablesKt.CastMemberItem((CastMember) this.$p0, (Modifier) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 14:
                MoviesScreenKt.MoviesScreen((NavController) this.$p0, (MoviesViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 15:
                return NewsDetailSheetKt.newsDetailSheet((NewsItem) this.$p0, (Function0) this.$p1, this.$flags, composer, changed.intValue());
            case 16:
                ProfileScreenKt.ProfileScreen((NavController) this.$p0, (ProfileViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 17:
                SearchScreenKt.SearchScreen((NavController) this.$p0, (SearchViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 18:
                SettingsScreenKt.SettingsScreen((NavController) this.$p0, (SettingsViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 19:
                TvMatchCardKt.TvMatchCard((YsMatchItem) this.$p0, (FocusRequester) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 20:
                FocusableButtonKt.FocusableButton((Function0) this.$p0, (FocusRequester) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 21:
                ContentItemCardKt.ContentItemCard((ContentItem) this.$p0, (Modifier) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 22:
                TvSettingsScreenKt.TvSettingsScreen((Function0) this.$p0, (TvSettingsViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 23:
                TvShowsScreenKt.TvShowsScreen((NavController) this.$p0, (TvShowsViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 24:
                // $p1 goes through as Object with no cast, so this case accepts any second
                // argument and leaves the type check to ListContent.
                ListContentKt.ListContent((List) this.$p0, this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 25:
                XtreamModeScreenKt.XtreamModeScreen((Function0) this.$p0, (XtreamModeViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 26:
                XtreamModeScreenKt.SlotContent((Function3) this.$p0, (Function0) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            case 27:
                XtreamModeScreenKt.IndexedSlotContent((Function4) this.$p0, (Function0) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
            // Handles 28 and any index outside 0 to 27, so a wrong $surfaceId does not fail at the
            // switch but depends on $p0 and $p1 casting to NavController and XtreamModeViewModel.
            default:
                XtreamNavScreenKt.XtreamNavScreen((NavController) this.$p0, (XtreamModeViewModel) this.$p1, composer, RecomposeScopeImplKt.updateChangedFlags(this.$flags | 1));
                return Unit.INSTANCE;
        }
    }
}

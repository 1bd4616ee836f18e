/*
 * Drives the app to its home screen and sets a one-chapter playlist. It then sends a play log and
 * three progress reports and reads the records the test content server kept. Exactly two records
 * must carry this run's resource id: the play record with the book and root ids, and the
 * 12-of-180-second progress record.
 */
package com.melnodex.child.story4tv.base.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.data.DuoList;
import com.melnodex.child.story4tv.media.mgr.DuoPlayer;
import com.melnodex.child.story4tv.testing.AppHost;
import com.melnodex.child.story4tv.testing.AppRobolectricRunner;
import com.melnodex.child.story4tv.testing.ContentServerProcess;
import com.melnodex.child.story4tv.testing.KeyDriver;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** Play logs of the current chapter go over https (Apache HttpClient) to the log host. */
@RunWith(AppRobolectricRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LogPlayUtilsTest {

    @Test
    public void playAndProgressLogsReachTheLogHost() throws Exception {
        KeyDriver.home();
        // A per-run id lets lines() pick this run's records out of any others the server holds.
        int rid = 800000 + (int) (System.nanoTime() % 100000);
        // The book's id is rid + 1, and the play record must carry it as pid.
        CommonBean book = new CommonBean(rid + 1, "book");
        book.mRootId = 94;
        DuoList<CommonBean> list = new DuoList<>();
        list.add(new CommonBean(rid, "chapter"));
        // as the player screen does before it plays
        DuoPlayer.Video().setPlaylist(book, list, 0);

        LogPlayUtils.logPlay();
        LogPlayUtils.logPlayProgress(0, 180);    // nothing played: not sent
        LogPlayUtils.logPlayProgress(3601, 4000); // over an hour: dropped
        LogPlayUtils.logPlayProgress(12, 180);
        // Waits up to 5 s for two records, then idles 500 ms more, so a late extra record would
        // still break the exact count below.
        assertTrue(AppHost.waitFor(() -> lines(rid).size() >= 2, 5000));
        AppHost.idle(500);
        List<String> got = lines(rid);
        assertEquals(2, got.size());
        assertTrue(got.toString(), got.stream().anyMatch(l -> l.contains("\"type\":\"playlog\"") && l.contains("\"pid\":\"" + (rid + 1) + "\"")
                && l.contains("\"rootid\":\"94\"") && l.contains("\"host\":\"log.songapp.example\"")));
        assertTrue(got.toString(), got.stream().anyMatch(l -> l.contains("\"type\":\"playdur\"") && l.contains("\"playdur\":\"12\"")
                && l.contains("\"vdur\":\"180\"")));
    }

    /**
     * Records are matched by their rid field, so logs from other runs are ignored.
     */
    private static List<String> lines(int rid) {
        return ContentServerProcess.state("playlog.jsonl").stream()
                .filter(l -> l.contains("\"rid\":\"" + rid + "\"")).collect(Collectors.toList());
    }
}

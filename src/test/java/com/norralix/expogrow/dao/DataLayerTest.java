/*
 * Runs three Robolectric tests on the app's DAOs, each made by DAOFactory and given the same
 * EventDatabase. They check which rows are replaced, deleted or hidden, and what data that was
 * never stored reads back as. Two helpers build a minimal Attendee and turn a list's ids into
 * text, so a whole result can be checked in one assertion.
 */
package com.norralix.expogrow.dao;

import static org.junit.Assert.assertEquals;

import com.norralix.expogrow.accessControl2.AccessControl2Scan;
import com.norralix.expogrow.accessControl2.AccessControl2ScanDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.PollNotSend;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Rules of the data layer that the screens rest on, through the app's DAOs on its real database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own EventDatabase
     * object.
     */
    private final EventDatabase db = new EventDatabase(RuntimeEnvironment.getApplication());
    private final DAOFactory factory = new DAOFactory();

    /**
     * Only id, name and order are set; the replacement test reads the order back to tell two
     * copies of the same id apart.
     */
    private Attendee attendee(int id, int order) {
        Attendee a = new Attendee();
        a.setId(id);
        a.setName("N" + id);
        a.setOrder(order);
        return a;
    }

    /**
     * Joins the ids in list order with single spaces, so ids 2 and 5 give "2 5" and an empty list
     * gives "".
     */
    private static String ids(ArrayList<Attendee> list) {
        StringBuilder s = new StringBuilder();
        for (Attendee a : list) s.append(a.getId()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void attendeeRowsAreReplacedOrDeletedAndLeadsFollowThem() {
        AttendeeDAOImplem dao = factory.createAttendeeDAO();
        dao.insert(attendee(1, 3), db);
        dao.insert(attendee(2, 1), db);
        dao.insert(attendee(2, 4), db); // a newer copy replaces the row
        assertEquals(2, dao.select(db).size());
        assertEquals(4, dao.selectAttendee(db, 2).getOrder());

        factory.createLeadsDAOImplem().insert(attendee(1, 0), db);
        factory.createLeadsDAOImplem().insert(attendee(2, 0), db);
        dao.deleteAttendee(db, 1); // not an attendee any more
        assertEquals("2", ids(dao.select(db)));
        // The leads query must also lose attendee 1, although the delete was only called on the
        // attendee DAO.
        assertEquals("2", ids(factory.createLeadsDAOImplem().select(db)));
    }

    @Test
    public void aSentScanFreesItsCodeAndAVoteAgainReplacesTheQueuedOne() {
        AccessControl2ScanDAOImplem scans = factory.createAccessControl2ScanDAOImplem();
        AccessControl2Scan s = new AccessControl2Scan();
        s.setId(1);
        s.setToken("QR1");
        s.setRoom(5);
        scans.insert(s, db);
        assertEquals(1, scans.selectByToken(db, "QR1").size());
        // updateSend takes the scan's id (1, set above), not its token.
        scans.updateSend(db, 1);
        assertEquals(0, scans.selectByToken(db, "QR1").size());

        PollsNotSendDAOImplem votes = factory.createPollsNotSendDAOImplem();
        PollNotSend v = new PollNotSend();
        v.setPoll(9);
        v.setAnswer(1);
        votes.insert(v, db);
        v.setAnswer(2); // voting again on the same poll keeps one queued vote, the last one
        votes.insert(v, db);
        assertEquals(1, votes.selectPollsNotSend(db).size());
        assertEquals(2, votes.selectPoll(db, 9).getAnswer());
    }

    @Test
    public void anAttendeeOrEventWithoutSubrolesFieldsOrMapPointsReadsEmpty() {
        AttendeeDAOImplem dao = factory.createAttendeeDAO();
        dao.insert(attendee(1, 0), db);
        Attendee a = dao.selectAttendee(db, 1);
        assertEquals(0, a.getSubrolesArray().size());
        assertEquals("", a.getMain(RuntimeEnvironment.getApplication()));
        // Meetmap 3819 is never inserted, yet the call must return an object whose map-point list
        // is empty; a null result would fail the test.
        assertEquals(0, factory.createMeetmapDAO().selectMeetmapById(db, 3819).mapPointArrayList().size());
    }
}

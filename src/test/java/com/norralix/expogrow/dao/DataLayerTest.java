package com.norralix.expogrow.dao;

import static org.junit.Assert.assertEquals;

import com.norralix.expogrow.accessControl2.AccessControl2Scan;
import com.norralix.expogrow.accessControl2.AccessControl2ScanDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Menu;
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
    private final EventDatabase db = new EventDatabase(RuntimeEnvironment.getApplication());
    private final DAOFactory factory = new DAOFactory();

    private Attendee attendee(int id, int order, int speaker, int exhibitor, int sponsor, int deactivated) {
        Attendee a = new Attendee();
        a.setId(id);
        a.setName("N" + id);
        a.setOrder(order);
        a.setSpeaker(speaker);
        a.setExhibitor(exhibitor);
        a.setSponsor(sponsor);
        a.setDeactivated(deactivated);
        return a;
    }

    private static String ids(ArrayList<Attendee> list) {
        StringBuilder s = new StringBuilder();
        for (Attendee a : list) s.append(a.getId()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void attendeeSelectionsSplitThePeopleOfTheEvent() {
        AttendeeDAOImplem dao = factory.createAttendeeDAO();
        dao.insert(attendee(1, 3, 0, 0, 0, 0), db);
        dao.insert(attendee(2, 1, 0, 0, 0, 0), db);
        dao.insert(attendee(3, 2, 1, 0, 0, 0), db);
        dao.insert(attendee(4, 0, 0, 1, 0, 0), db);
        dao.insert(attendee(5, 0, 0, 0, 1, 0), db);
        dao.insert(attendee(6, 0, 0, 0, 0, 1), db);
        dao.insert(attendee(2, 4, 0, 0, 0, 0), db); // a newer copy replaces the row

        assertEquals(6, dao.select(db).size());
        assertEquals("1 2", ids(dao.onlyAttendees(db)));
        assertEquals("1 2 6", ids(dao.delegates(db)));

        dao.setFavorite(db, 3, 1);
        dao.setNote(db, 4, "met at the stand");
        assertEquals(1, dao.selectAttendee(db, 3).getFavorite());
        assertEquals("met at the stand", dao.selectAttendee(db, 4).getNote());
        assertEquals(0, dao.selectAttendee(db, 99).getId());

        dao.deleteAttendee(db, 1);
        assertEquals("2", ids(dao.onlyAttendees(db)));
    }

    @Test
    public void chatListAndLeadsFollowTheirAttendees() {
        factory.createAttendeeDAO().insert(attendee(7, 0, 0, 0, 0, 0), db);
        Attendee chat = attendee(7, 0, 0, 0, 0, 0);
        chat.setNoRead(3);
        AttendeeChatsDAOImplem chats = factory.createAttendeeMessagesDAOImplem();
        chats.insert(chat, db);
        chats.setReaded(db, 7);
        assertEquals(0, chats.select(db).get(0).getNoRead());

        factory.createLeadsDAOImplem().insert(attendee(7, 0, 0, 0, 0, 0), db);
        factory.createLeadsDAOImplem().insert(attendee(8, 0, 0, 0, 0, 0), db); // not an attendee (any more)
        assertEquals("7", ids(factory.createLeadsDAOImplem().select(db)));
    }

    @Test
    public void menuRowsAreSelectedBySocialAndHome() {
        MenuDAOImplem dao = factory.createMenuDAOImplem();
        int[][] rows = {{1, 0, 1}, {2, 1, 0}, {3, 0, 0}};
        for (int[] r : rows) {
            Menu m = new Menu();
            m.setId(r[0]);
            m.setTitle("M" + r[0]);
            m.setContent("c" + r[0]);
            m.setSocial(r[1]);
            m.setAtHome(r[2]);
            dao.insert(m, db);
        }
        assertEquals(3, dao.select(db).size());
        assertEquals("M2", dao.selectSocial(db).get(0).getTitle());
        assertEquals(1, dao.selectSocial(db).size());
        assertEquals("c1", dao.selectAtHome(db).get(0).getContent());
        dao.delete(db);
        assertEquals(0, dao.select(db).size());
    }

    @Test
    public void queuedScansAndVotesLeaveTheQueueOnceSent() {
        AccessControl2ScanDAOImplem scans = factory.createAccessControl2ScanDAOImplem();
        for (int id = 1; id <= 2; id++) {
            AccessControl2Scan s = new AccessControl2Scan();
            s.setId(id);
            s.setToken("QR" + id);
            s.setRoom(5);
            scans.insert(s, db);
        }
        scans.updateSend(db, 1);
        assertEquals(1, scans.selectNoSend(db).size());
        assertEquals("QR2", scans.selectNoSend(db).get(0).getToken());
        assertEquals(0, scans.selectByToken(db, "QR1").size());
        assertEquals(5, scans.selectSingle(db, "QR1").getRoom());

        PollsNotSendDAOImplem votes = factory.createPollsNotSendDAOImplem();
        PollNotSend v = new PollNotSend();
        v.setPoll(9);
        v.setAnswer(1);
        votes.insert(v, db);
        v.setAnswer(2); // voting again on the same poll keeps one queued vote, the last one
        votes.insert(v, db);
        PollNotSend sent = new PollNotSend();
        sent.setPoll(10);
        sent.setSend(1);
        votes.insert(sent, db);
        assertEquals(1, votes.selectPollsNotSend(db).size());
        assertEquals(2, votes.selectPoll(db, 9).getAnswer());
    }
}

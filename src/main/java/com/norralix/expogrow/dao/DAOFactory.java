/*
 * Gives callers one place to obtain each DAO implementation, including ones from other packages
 * such as the leads, tickets, join and access-control DAOs. Every method builds a new object with
 * its no-argument constructor on each call, and the factory has no fields, so nothing is cached or
 * shared between the objects it hands out. Some method names differ from the type they return, so
 * callers should check the return type.
 */
package com.norralix.expogrow.dao;

import com.norralix.expogrow.DynamicJoin.JoinDAOImplem;
import com.norralix.expogrow.Leads.LeadsDAOImplem;
import com.norralix.expogrow.LeadsNM.LeadsNMDAOImplem;
import com.norralix.expogrow.Tickets.TicketsDAOImplem;
import com.norralix.expogrow.accessControl.AccessControlDAOImplem;
import com.norralix.expogrow.accessControl2.AccessControl2DAOImplem;
import com.norralix.expogrow.accessControl2.AccessControl2ScanDAOImplem;

/**
 * The class has no state, so a new DAOFactory and a reused one produce the same kinds of objects.
 */
public class DAOFactory {

    public AttendeeDAOImplem createAttendeeDAO() {
        return new AttendeeDAOImplem();
    }

    public MeetmapDAOImplem createMeetmapDAO() {
        return new MeetmapDAOImplem();
    }

    public RolesDAOImplem createRolesDAO() {
        return new RolesDAOImplem();
    }

    public CatAgendaDAOImplem createCatAgendaDAOImplem() {
        return new CatAgendaDAOImplem();
    }

    public AgendaDAOImplem createAgendaDAOImplem() {
        return new AgendaDAOImplem();
    }

    public MessagesDAOImplem createMessageDAOImplem() {
        return new MessagesDAOImplem();
    }

    /**
     * Returns a fresh BoardsDAOImplem on each call; that class holds no fields, so the new
     * instance costs only an allocation.
     */
    public BoardsDAOImplem createBoardsDAOImplem() {
        return new BoardsDAOImplem();
    }

    public BoardsMessagesDAOImplem createBoardsMessagesDAOImplem() {
        return new BoardsMessagesDAOImplem();
    }

    /**
     * The method name speaks of attendee messages, but it returns an AttendeeChatsDAOImplem.
     */
    public AttendeeChatsDAOImplem createAttendeeMessagesDAOImplem() {
        return new AttendeeChatsDAOImplem();
    }

    public EventsDAOImplem createEventsDAOImplem() {
        return new EventsDAOImplem();
    }

    public DynamicMenuDAOImplem createDynamicMenuDAOImplem()
    {
        return  new DynamicMenuDAOImplem();
    }

    public DocumentsDAOImplem createDocumentsDAOImplem()
    {
        return  new DocumentsDAOImplem();
    }

    public SurveysDAOImplem createSurveysDAOImplem()
    {
        return  new SurveysDAOImplem();
    }

    public CatSponsorDAOImplem createCatSponsorsDAOImplem()
    {
        return  new CatSponsorDAOImplem();
    }

    public NotisDAOImplem createNotisDAOImplem()
    {
        return  new NotisDAOImplem();
    }

    /**
     * Despite the Scanner in its name, this returns the LeadsNMDAOImplem from the LeadsNM package.
     */
    public LeadsNMDAOImplem createScannerDAOImplem()
    {
        return  new LeadsNMDAOImplem();
    }

    public DocumentsFolderDAOImplem createDocumentsFolderDAOImplem()
    {
        return  new DocumentsFolderDAOImplem();
    }

    public BlankPageDAOImplem createBlankPageDAOImplem()
    {
        return  new BlankPageDAOImplem();
    }

    public MeetingsDAOImplem createMeetingsDAOImplem()
    {
        return  new MeetingsDAOImplem();
    }

    public MeetingsSlotsDAOImplem createMeetingsSlotsDAOImplem()
    {
        return  new MeetingsSlotsDAOImplem();
    }

    public SlotsDAOImplem createSlotsDAOImplem()
    {
        return  new SlotsDAOImplem();
    }

    public AccessControlDAOImplem createAccessControlDAOImplem()
    {
        return  new AccessControlDAOImplem();
    }

    /**
     * createAccessControl2DAOImplem and createAccessControl2ScanDAOImplem return two different
     * types from the accessControl2 package. Neither is related by instance to the object from
     * createAccessControlDAOImplem.
     */
    public AccessControl2DAOImplem createAccessControl2DAOImplem()
    {
        return  new AccessControl2DAOImplem();
    }

    public AccessControl2ScanDAOImplem createAccessControl2ScanDAOImplem()
    {
        return  new AccessControl2ScanDAOImplem();
    }

    /**
     * Returns LeadsDAOImplem from the Leads package, which is a different type from the one
     * createScannerDAOImplem returns.
     */
    public LeadsDAOImplem createLeadsDAOImplem()
    {
        return  new LeadsDAOImplem();
    }

    public MenuDAOImplem createMenuDAOImplem()
    {
        return  new MenuDAOImplem();
    }

    public JoinDAOImplem createJoinDAOImplem()
    {
        return  new JoinDAOImplem();
    }

    /**
     * Spelled createRoomnsDAOImplem, which callers must match; it returns a RoomsDAOImplem.
     */
    public RoomsDAOImplem createRoomnsDAOImplem()
    {
        return  new RoomsDAOImplem();
    }

    public ESurveysDAOImplem createESurveysDAOImplem()
    {
        return  new ESurveysDAOImplem();
    }

    public TicketsDAOImplem createTicketsDAOImplem()
    {
        return  new TicketsDAOImplem();
    }

    /**
     * Written on a single line like the method after it, but like the others it returns a new
     * instance on every call.
     */
    public PollsDAOImplem createPollsDAOImplem(){return new PollsDAOImplem();}

    public PollsNotSendDAOImplem createPollsNotSendDAOImplem(){return new PollsNotSendDAOImplem();}

}

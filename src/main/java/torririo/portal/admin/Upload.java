/*
 * Imports packets of sentence tasks from an uploaded zip held in data, and replaces existing
 * sentences with newer grammar versions. upload reads the archive twice: first for packet
 * descriptors, then for every other entry as a forest. It then persists one Packet per descriptor
 * and hands its listed forests to uploadForest. update sends each .xml entry to updateForest.
 * sentenceNumber carries the next index across uploadForest calls and is reset per packet;
 * outcomes are reported as faces messages.
 */
package torririo.portal.admin;

import torririo.core.entities.Packet;
import torririo.core.entities.Task;
import torririo.core.entities.TaskBusinessProcess;
import torririo.muzg.MUZG;
import torririo.trees.Forest;
import torririo.trees.xml.TreeXMLParser;
import torririo.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.hibernate.Session;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.log.Log;

@Name("upload")
@Scope(ScopeType.EVENT)
public class Upload implements Serializable {

    /**
     * Raw zip bytes, set before upload or update; each opens its own stream over them.
     */
    private byte[] data;

    @In
    Session session;
    @In
    private FacesMessages facesMessages;
    @Logger
    Log log;
    @In(create=true)
    MUZG muzg;
    /**
     * Advanced only when a forest is stored, so skipped or rejected forests leave no gaps in a
     * packet's indexes.
     */
    private int sentenceNumber;

    public byte[] getData() {
        return data;
    }
    public void setData(byte[] data) {
        this.data = data;
    }

    public void uploadForest(byte[] forest, Packet packet) {
        Task newTask = new Task();

        // Every Java platform must support UTF-8, so this catch does not run in practice.
        try { newTask.setForestXML(new String(forest,"UTF-8")); } catch (UnsupportedEncodingException ex) { }

        Forest f = null;
        try {
            f = new TreeXMLParser().parse(new ByteArrayInputStream(forest));
        } catch (Exception ex) {
            log.error("Blad podczas dodawania zadania: ",ex);
            facesMessages.add("Nie udało się dodać zadania");
            return;
        }
        newTask.setSentence(f.getText());
        newTask.setSent_id(f.getSent_id());
        newTask.setGrammar_no(f.getGrammar_no());

        // A missing grammar version reads as 0; here the sentence is still added, as version 1,
        // after a warning.
        if (newTask.getGrammar_no() == 0) {//grammar_no nie podane
            facesMessages.add("Zdanie: "+newTask.getSent_id()+" nie posiada identyfikatora wersji gramatyki");
            newTask.setGrammar_no(1);
        }

        // Any stored row for this sent_id, at any version and current or not, blocks the add;
        // newer versions go through updateForest.
        TaskBusinessProcess previousVersion = getPreviousVersion(newTask.getSent_id());
        if (previousVersion != null) {
            facesMessages.add("Zdanie "+newTask.getSent_id()+" jest już w systemie");
            return;
        }

        TaskBusinessProcess tbp = new TaskBusinessProcess(packet, newTask);
        // Example: forests a, b, c listed with b rejected get indexes 0 and 1.
        tbp.setIndex(sentenceNumber);
        sentenceNumber++;
        // Appends the sentence to the packet's paragraph in upload order.
        packet.getParagraphText().add(newTask.getSentence());
        tbp.setCurrent(true);
        // State is derived before persisting, from a task with no answers yet.
        tbp.updateState();
        session.persist(tbp);
        // The message shows the 0-based index.
        facesMessages.add("Dodano zdanie "+tbp.getIndex()+"/"+tbp.getPacket().getName());

    }

    public void updateForest(byte[] forest) {
        Task newTask = new Task();
        try { newTask.setForestXML(new String(forest,"UTF-8")); } catch (UnsupportedEncodingException ex) {}

        Forest f = null;
        try {
            f = new TreeXMLParser().parse(new ByteArrayInputStream(forest));
        } catch (Exception ex) {
            log.error(ex);
            facesMessages.add("Nie udało się dodać zadania");
            return;
        }

        newTask.setSentence(f.getText());
        newTask.setSent_id(f.getSent_id());
        newTask.setGrammar_no(f.getGrammar_no());

        // Unlike uploadForest, a missing grammar version rejects the update.
        if (newTask.getGrammar_no() == 0) {//grammar_no nie podane
            facesMessages.add("Zdanie: "+newTask.getSent_id()+" nie posiada identyfikatora wersji gramatyki");
            return;
        }


        TaskBusinessProcess previousVersion = getPreviousVersion(newTask.getSent_id());

        if(previousVersion != null){
	        // Only a strictly higher version replaces: with 2 stored, uploading 3 is accepted and
	        // uploading 2 is refused.
	        if (newTask.getGrammar_no() > previousVersion.getTask().getGrammar_no()) {
	        	Packet packet = previousVersion.getPacket();

	            TaskBusinessProcess tbp = new TaskBusinessProcess(packet, newTask);
	            // The new row takes the packet and index of the one it replaces, keeping the
	            // packet's order.
	            tbp.setIndex(previousVersion.getIndex());
	            tbp.setCurrent(true);


	            session.persist(tbp);

	            // Clearing current leaves the new row as the one seen by current-filtered queries;
	            // the old row and its answers stay stored.
	            previousVersion.setCurrent(false);

	            // adapt gets both versions after the new one is persisted; an empty returned
	            // string means nothing to report.
	            String muzgMsg = muzg.adapt(previousVersion,tbp);

	            facesMessages.add("Uaktualniono zdanie "+tbp.getIndex()+"/"+tbp.getPacket().getName());
	            if (!muzgMsg.equals("")) facesMessages.add("Komunikat MUZGu: " + muzgMsg);
	        } else {
	            facesMessages.add("Zdanie: "+newTask.getSent_id()+" jest w systemie w takiej samej lub nowszej wersji gramatyki");
	        }
        }
        else {
	        facesMessages.add("Zdania "+newTask.getSent_id()+" nie znaleziono w systemie");
	        return;
        }

    }


    public void upload() throws Exception {
        // ZipInputStream reads forward only, so a second stream over data is opened later for the
        // forests.
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(data)));
        ZipEntry entry;
        List<PacketXML> packetXMLs = new LinkedList<PacketXML>();

        //get and process packet.xml:
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.getName().endsWith(".packet.xml") || entry.getName().equals("packet.xml")) {
                byte packetxmldata[] = StreamUtils.obtainByteDataFromStream(zis);

                InputStream is = new ByteArrayInputStream(packetxmldata);
                PacketXML packetXML = new PacketXMLParser().parse(is);
                packetXMLs.add(packetXML);
            }
        }
        // An archive without any descriptor is rejected before anything is persisted.
        if (packetXMLs.isEmpty())
            throw new Exception("Brak plików packet.xml");

        //get forests:
        Map<String,byte[]> forestData = new HashMap<String,byte[]>();
        zis = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(data)));
        while ((entry = zis.getNextEntry()) != null) {
            // Forests are keyed by their full entry name, and names listed in packet.xml must
            // match these exactly; a listed name with no entry is reported and skipped.
            if (!entry.getName().endsWith("packet.xml")) {
                byte[] forest = StreamUtils.obtainByteDataFromStream(zis);
                forestData.put(entry.getName(), forest);
            }
        }

        //upload (persist in db)
        for (PacketXML packetXML : packetXMLs) {
            Packet packet = new Packet();
            packet.setName(packetXML.getName());
            session.persist(packet);
            // Reset so each packet's tasks are numbered from 0.
            sentenceNumber = 0;
            for (String forestName : packetXML.getForestFiles()) {
                byte[] forest = forestData.get(forestName);
                if (forest == null) {
                    facesMessages.add("Nie znaleziono pliku "+forestName+" w archiwum");
                    continue;
                }
                uploadForest(forest, packet);
            }
            // Reported even when some of the packet's forests were skipped.
            facesMessages.add("Dodano paczkę "+packet.getName());
        }
    }

    public void update() {
        try {
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new ByteArrayInputStream(data)));
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                String fileName = entry.getName();
                // Every entry ending in .xml is treated as a forest, whatever its directory.
                if (fileName.endsWith(".xml")) {
                    byte[] forest = StreamUtils.obtainByteDataFromStream(zis);
                    log.info("Updating forest: " + fileName);
                    updateForest(forest);
                }
            }
            // Refusals inside updateForest are reported as their own messages and do not stop the
            // loop, so this message can follow them; only exceptions reaching the catch give the
            // failure message.
            facesMessages.add("Uaktualnienie powiodło się");
        } catch (Exception e) {
            log.error(e);
            facesMessages.add("Uaktualnienie nie powiodło się: " + e.getMessage());
        }
    }


    private TaskBusinessProcess getPreviousVersion(String sent_id) {
        // Highest grammar_no first with one result, so the newest stored version is returned
        // whether or not it is current; null when the sentence is unknown.
        List<TaskBusinessProcess> prev = session.createQuery("from TaskBusinessProcess tbp where tbp.task.sent_id=:sid order by grammar_no desc").setString("sid", sent_id).setMaxResults(1).list();
        if (!prev.isEmpty()) return prev.get(0);
        else return null;
    }

}

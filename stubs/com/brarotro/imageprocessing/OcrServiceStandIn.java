/*
 * Stand-in for the OCR service, an outside server: it takes each request from the queue
 * imageprocessing_dispatch and answers it on docmgrOutbound_OCR with the request's resource and
 * filename. It recognises no text.
 */
package com.brarotro.imageprocessing;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.log4j.Category;

public final class OcrServiceStandIn implements MessageListener
{
	private static Category log = Category.getInstance(OcrServiceStandIn.class.getName());
	private QueueSession session;
	private QueueSender answers;

	/** Starts listening; the connection stays open while the server runs. */
	public static void start() throws Exception
	{
		InitialContext ic = new InitialContext();
		QueueConnection con = ((QueueConnectionFactory) ic.lookup("ScritturaQueueFactory")).createQueueConnection();
		OcrServiceStandIn service = new OcrServiceStandIn();
		service.session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		service.answers = service.session.createSender((Queue) ic.lookup("docmgrOutbound_OCR"));
		service.session.createReceiver((Queue) ic.lookup("imageprocessing_dispatch")).setMessageListener(service);
		con.start();
		log.info("OCR service stand-in listening on imageprocessing_dispatch");
	}

	public void onMessage(Message request)
	{
		try
		{
			log.info("OCR request: resource " + request.getObjectProperty("resource") + ", file "
				+ request.getObjectProperty("filename"));
			MapMessage answer = session.createMapMessage();
			answer.setObjectProperty("resource", request.getObjectProperty("resource"));
			answer.setObjectProperty("filename", request.getObjectProperty("filename"));
			answers.send(answer);
			log.info("OCR answer sent on docmgrOutbound_OCR");
		}
		catch (Exception e)
		{
			log.error("OCR stand-in failed: " + e.getMessage(), e);
		}
	}
}

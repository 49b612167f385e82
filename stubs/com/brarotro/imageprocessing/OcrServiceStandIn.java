/*
 * Stand-in for the OCR service, an outside server: it takes each request from the queue
 * imageprocessing_dispatch and answers it on docmgrOutbound_OCR with the request's resource and
 * filename. It recognises no text.
 */
package com.brarotro.imageprocessing;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Category;

public final class OcrServiceStandIn implements Runnable
{
	private static Category log = Category.getInstance(OcrServiceStandIn.class.getName());
	private QueueSession session;
	private QueueSender answers;
	private QueueReceiver requests;

	/**
	 * Starts answering in a thread of its own, connected to the server's broker as an outside
	 * service would be; the connection stays open while the server runs.
	 */
	public static void start() throws Exception
	{
		QueueConnection con = new ActiveMQConnectionFactory("vm://localhost?create=false").createQueueConnection();
		OcrServiceStandIn service = new OcrServiceStandIn();
		service.session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		service.answers = service.session.createSender(service.session.createQueue("docmgrOutbound_OCR"));
		service.requests = service.session.createReceiver(service.session.createQueue("imageprocessing_dispatch"));
		con.start();
		Thread thread = new Thread(service, "ocr-service-stand-in");
		thread.setDaemon(true);
		thread.start();
		log.info("OCR service stand-in listening on imageprocessing_dispatch");
	}

	public void run()
	{
		while (true)
		{
			try
			{
				answer(requests.receive());
			}
			catch (Exception e)
			{
				log.error("OCR stand-in failed: " + e.getMessage(), e);
				return;
			}
		}
	}

	private void answer(Message request) throws Exception
	{
		log.info("OCR request: resource " + request.getObjectProperty("resource") + ", file "
			+ request.getObjectProperty("filename"));
		MapMessage answer = session.createMapMessage();
		answer.setObjectProperty("resource", request.getObjectProperty("resource"));
		answer.setObjectProperty("filename", request.getObjectProperty("filename"));
		answers.send(answer);
		log.info("OCR answer sent on docmgrOutbound_OCR");
	}
}

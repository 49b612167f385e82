/*
 * Requests OCR of a file over JMS and reads a reply. onPreEvent takes a params map with a
 * "filename" entry and sends a message carrying the resource id and file name to the dispatch
 * queue. onPostEvent then blocks until one message arrives on the reply queue and logs what it
 * holds. Only onPreEvent looks up the connection factory the two methods share, so it must run
 * first on the same instance. Each method opens its own connection and closes it before returning.
 */
package com.brarotro.docmgr.fulltext;

import com.brarotro.tools.events.EventListener;

import java.util.HashMap;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.apache.log4j.Category;

public class OcrEventHandler implements EventListener
{
	private static Category log = 
		Category.getInstance(OcrEventHandler.class.getName());
	private QueueConnection inConnection;
	/**
	 * The finally block of onPreEvent clears the sender-side connection, session, sender and
	 * message, so each send builds them anew; the factory and outgoing queue stay cached on the
	 * instance.
	 */
	private QueueConnection outConnection;
	private InitialContext initialContext;
	private QueueSession inSession;
	private QueueSession outSession;
	private QueueConnectionFactory queueConnectionFactory;
	private QueueSender queueSender;
	private QueueReceiver queueReceiver;
	private QueueSession session1;
	private QueueSession session2;
	private Queue inQueue;
	private Queue outQueue;
	private Message inMessage;
	private Message outMessage; 


    public void onPreEvent(int resourceId, String event, HashMap params) throws Exception 
    {

        log.debug("The resource Id is " + resourceId);
        if (params.containsKey("filename"))
        {
        	String fileName = (String)params.get("filename"); 	
        	log.debug("The file name to be OCRed is " + fileName);
        	try
        	{
        		log.debug("Ready to send a message to OCR the document");
        		// Each object is created only when absent; the factory and the queue stay set
        		// after the first call, so later calls do no naming lookup.
        		if (queueConnectionFactory == null)
        		{
        			initialContext = new InitialContext();
        			queueConnectionFactory = (QueueConnectionFactory)initialContext.lookup("ScritturaQueueFactory");
        		}
        		log.debug("ScritturaQueueFactory lookup is successful");
        		if (outQueue == null)
        		{
        			outQueue = (Queue)initialContext.lookup("imageprocessing_dispatch");
        		}
        		log.debug("docmgrOutbound_OCR queue is ready to send messages");
        		if (outConnection == null)
        		{
        			outConnection = queueConnectionFactory.createQueueConnection(); 
        		}
        		log.debug("QueueConnection is successful");
        		if (outSession == null)
        		{
        			outSession = outConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        		}
        		log.debug("Queue Session to send outbound OCR is ready");
        		if (queueSender == null)
        		{
        			queueSender = outSession.createSender(outQueue);
        		}
        		log.debug("Queue Sender to send outbound OCR is ready");

        		if (outMessage == null)
        		{
        			outMessage = outSession.createMapMessage();
        		}
        		log.debug("Created Map Message");
        		// The id and file name travel as message properties rather than map entries,
        		// matching onPostEvent, which reads properties named "resource" and "filename"
        		// from its reply.
        		outMessage.setStringProperty("ScritturaImageProcessorHeader", "ocrprocessing");

        		outMessage.setObjectProperty("resource",new Integer(resourceId));
        		outMessage.setObjectProperty("filename", fileName);
        		queueSender.send(outMessage);
        		
        	}
        	catch(Exception e)
        	{
        		log.error("Unable to OCR the document.  The error is " + e.getMessage());
        	}
        	finally
        	{
        		// Closing the connection also ends its session and sender, so those fields and the
        		// message are nulled to be rebuilt on the next call.
        		if (outConnection != null)
        		{
        			outConnection.close();
        			outConnection = null;
        			outSession = null;
        			queueSender = null;
        			outMessage = null;
        			log.debug("in the finally  block");
        		}
        		if (initialContext != null)
        		{
        			// Errors from closing the naming context are ignored so they cannot replace
        			// the result of the send.
        			try
        			{
        				initialContext.close();
        			}
        			catch(Exception e)
        			{}
        		}
        		
        	}
        }
        else
        {
        	log.error("The OCR process is missing the file name.");
        }

    }//onPreEvent
	
    /**
     * This depends on onPreEvent having run first, because the factory is only set there. The
     * queue is looked up on a naming context of its own, as onPreEvent closed its context.
     */
    public void onPostEvent(int resourceId, String event, HashMap params) throws Exception
    {
    	log.debug("in the Post Event");
    	inConnection = queueConnectionFactory.createQueueConnection();
    	initialContext = new InitialContext();
    	try
    	{
    	inSession = inConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    	inQueue = (Queue)initialContext.lookup("docmgrOutbound_OCR");
    	log.debug("finished looking up the queue");
    	queueReceiver = inSession.createReceiver(inQueue);
    	Queue testqueue = queueReceiver.getQueue();
    	log.debug("The queue name is " + testqueue.getQueueName());
    	inConnection.start();
    	// receive() with no timeout blocks the calling thread until a message reaches the reply
    	// queue, however long that takes.
    	Message message = queueReceiver.receive();
    	log.debug("The message is " + message);
    	// Only map messages are read, and their file name and resource id come from message
    	// properties. Under AUTO_ACKNOWLEDGE the explicit acknowledge has no added effect.
    	if (message instanceof MapMessage)
    	{
    		log.debug("The message is a Map Message");
        	String fileName = (String)message.getObjectProperty("filename");       	
        	Integer docId = (Integer)message.getObjectProperty("resource");
        	log.debug("The filename is " + fileName);
        	log.debug("The resource Id is " + docId.intValue());
        	message.acknowledge();
    	}
    	else
    	{
    		log.debug("The message is not a map message");
    	}
    	}
    	finally
    	{
    		initialContext.close();
    		// Closing the connection ends its receiver, which would otherwise take the next answer.
    		inConnection.close();
    	}
    }	

}

/*
 * Builds and launches an Android send intent that emails a PDF, its annotation summary, or both.
 * The first constructor picks the route from the option: a plain email goes out at once, while the
 * summary options ask the document for its annotations and wait for
 * onRetrievedAnnotationsForPageRange. That callback stores the annotations and then calls
 * emailDoc, which uses GetSummaryString to turn them into the mail body. The context is kept only
 * until the callback has sent the mail.
 */
package com.eldator.document;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.eldator.document.callbacks.AnnotationsRetrievedCallback;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.TextMarkup;
import com.eldator.utils.IntRange;

import java.io.File;

public class Email implements AnnotationsRetrievedCallback
{
	/**
	 * Selects which mail gets built; both emailDoc and GetSummaryString branch on it.
	 */
	private k m_option;
	/**
	 * Filled only by the callback; while it is null, a summary body falls back to the not-found
	 * text.
	 */
	private Annotation[] m_annos;
	private Context m_context;
	private String m_fileName,m_filePath;

	/**
	 * For the summary options the send finishes later in the callback, which is why the context is
	 * stored here.
	 */
	public Email(Context context, Document doc,k nOption)
	{
		super();
		m_fileName=doc.getPdfFileName();
		m_filePath=doc.getPdfFilePath();
		m_option=nOption;
		m_context=context;
		switch (m_option)
		{
			case FS_email:
				emailDoc(context);
				break;
			case FS_emailAnnotSummary:
			case FS_emailAnnotSummaryWithPDF:
			{
				// Nothing is sent here; the mail is built once the annotations arrive through this
				// object's callback.
				doc.requestAnnotations(true, this);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Acts only for FS_email with both names non-null; in every other case the object is left
	 * unused and nothing is sent.
	 */
	public Email(Context context,String fileName,String filePath,k nOption)
	{
		super();
		if(nOption==k.FS_email && filePath!=null && fileName!=null)
		{
			m_filePath=filePath;
			m_fileName=fileName;
			m_option=nOption;
			emailDoc(context);
		}
	}

	private void emailDoc(Context context)
	{
		final Intent emailIntent = new Intent(     android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		
		// Subject, body and attachment depend on the option; the summary-only option attaches no
		// file.
		switch (m_option)
		{
			case FS_email:
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m_fileName); 
				// The body is an HTML separator followed by the localized sent-from line.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<br/>--<br/><br/>") + k.getLocalizedString(context, k.FS_sentFromiAA)); 
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(m_filePath)));
				break;
			case FS_emailAnnotSummaryWithPDF:
			{
				// Add the pdf file
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m_fileName); 
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, GetSummaryString(context));
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( new File(m_filePath)));
			}
			break;
			case FS_emailAnnotSummary:
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, k.getLocalizedString(context, k.FS_annotationSummaryFor, m_fileName));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, GetSummaryString(context));
				break;
			default:
				break;
		}
		context.startActivity(emailIntent);

	}

	/**
	 * Each non-deleted annotation adds a line of page, kind and colour, then content and comment
	 * lines where its type has them. Pages are shown one-based, so getPage() returning 0 prints
	 * page 1.
	 */
	private String GetSummaryString(Context context)
	{
		StringBuilder sbBodyContent = new StringBuilder();
		// A null or empty array shows a short toast and returns the not-found message as the whole
		// body.
		if(m_annos==null || m_annos!=null & m_annos.length<=0){
			Toast.makeText(context, k.getLocalizedString(context, k.FS_noAnnotationFound), Toast.LENGTH_SHORT).show();
			return k.getLocalizedString(context, k.FS_noAnnotationFound);
		}

		if(m_option==k.FS_emailAnnotSummaryWithPDF)
			sbBodyContent.append(Html.fromHtml(k.getLocalizedString(context, k.FS_annotationSummaryFor,m_fileName)+ "<br/><br/>"));

		for (int i = 0; i < m_annos.length; i++)
		{
			// Every element is cast, so the array must hold only MarkupAnnotation objects.
			MarkupAnnotation anno=(MarkupAnnotation)m_annos[i];
			if(!anno.isDeleted()){
			Color color = anno.getColor();
			String strColor = color == null ? "" : "(" + Color.stringForColor(context,color) + ")";
			int pageNumber = anno.getPage() + 1;
			switch (anno.getType())
			{
				case FS_APATextMarkup:
				{
					TextMarkup textmarkup = (TextMarkup)anno;
					switch (textmarkup.getTextType())
					{
						case FS_StrikeOut:
							sbBodyContent.append(Html.fromHtml(k.getLocalizedString(context, k.FS_pageNO,pageNumber) + ", " + k.getLocalizedString(context, k.FS_strikeout) + " " + strColor));
							break;
						case FS_Underline:
							sbBodyContent.append(Html.fromHtml(k.getLocalizedString(context, k.FS_pageNO,pageNumber) + ", " + k.getLocalizedString(context, k.FS_underline) + " " + strColor));
							break;
						case FS_Highlight:
							sbBodyContent.append(Html.fromHtml(k.getLocalizedString(context, k.FS_pageNO,pageNumber) + ", " + k.getLocalizedString(context, k.FS_highlight) + " " + strColor));
							break;
						default:
							break;

					}
					// The marked-up text is HTML-encoded first so its characters show literally;
					// comments appended later are passed as they are.
					sbBodyContent.append(Html.fromHtml("<br/> "+ k.getLocalizedString(context, k.FS_annoContent) + ": "+ TextUtils.htmlEncode(String.valueOf(textmarkup.getMarkupText()))));

					// The comment line is added only when the contents are non-empty.
					if(anno.getContents()!=null && !"".equals(anno.getContents()))
						sbBodyContent.append(Html.fromHtml("<br/> "+ k.getLocalizedString(context, k.FS_annoComment) + ": "+anno.getContents()));
				}
				break;
				case FS_APAInk:
					sbBodyContent.append(Html.fromHtml(k.getLocalizedString(context, k.FS_pageNO,pageNumber) + ", " + k.getLocalizedString(context, k.FS_line) + " " + strColor ));
					if(anno.getContents()!=null && !"".equals(anno.getContents()))
						sbBodyContent.append(Html.fromHtml("<br/> "+ k.getLocalizedString(context, k.FS_annoComment) + ": "+anno.getContents()));
					break;
				case FS_APAText:
					sbBodyContent.append(Html.fromHtml(k.getLocalizedString(context, k.FS_pageNO,pageNumber) + ", " + k.getLocalizedString(context, k.FS_note) + " " + strColor + ":<br/>" + anno.getContents()));
					break;
				default:
					break;
			}
			}
			// This spacing runs for every element, deleted ones included.
			sbBodyContent.append(Html.fromHtml("<br/><br/>"));
		}
		// Footer added after all entries.
		sbBodyContent.append(Html.fromHtml("--<br/>"));
		sbBodyContent.append(Html.fromHtml("<br/>" + k.getLocalizedString(context, k.FS_markedUpUsingiAA) + "<br/>" ));

		return sbBodyContent.toString();
	}

	@Override
	public void onRetrievedAnnotationsForPageRange(Annotatable annotatable,boolean success, IntRange pageRange, boolean markupOnly,Annotation[] annotations)
	{
		// On failure or a null array nothing is sent and the context stays held.
		if(success && annotations!=null)
		{
			m_annos=annotations;
			emailDoc(m_context);
			// Cleared after sending, since the object needs no context afterwards.
			m_context=null;// release the context reference
		}
	}
}

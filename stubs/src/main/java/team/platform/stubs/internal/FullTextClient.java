// Stand-in for the team platform's full text search service: finds work items and attachments with similar words in the in-memory repository.
package team.platform.stubs.internal;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.client.IFullTextClientLibrary;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The score of an item is the share of the searched words (of three letters or more) that its text
 * (summary, description and comments of a work item; name and description of an attachment) holds.
 * Items that hold less than a third of them are not found; at most ten results are returned.
 */
public class FullTextClient implements IFullTextClientLibrary {

	private static final int SCALE = 100000;
	private static final int MAX_RESULTS = 10;

	private final TeamRepository fRepository;

	public FullTextClient(TeamRepository repository) {
		fRepository = repository;
	}

	public IScoredResult[] findDuplicate(String summary, String content, String type, String[] scope, UUID[] context, IProgressMonitor monitor) {
		return search(words(summary + " " + content), null, scope, context); //$NON-NLS-1$
	}

	public IScoredResult[] findDuplicate(URIReference item, String summary, String content, String[] scope, UUID[] context, IProgressMonitor monitor) throws TeamRepositoryException {
		UUID itemId = Location.location(item.getURI()).getItemHandle() == null ? null : Location.location(item.getURI()).getItemHandle().getItemId();
		String text = summary == null && content == null ? (itemId == null ? "" : text(fRepository.store().current(itemId))) : summary + " " + content; //$NON-NLS-1$ //$NON-NLS-2$
		return search(words(text), itemId, scope, context);
	}

	private IScoredResult[] search(Set<String> words, UUID exclude, String[] scope, UUID[] context) {
		List<ScoredResult> results = new ArrayList<ScoredResult>();
		if (words.isEmpty())
			return new IScoredResult[0];
		for (IItemType type : new IItemType[] { IWorkItem.ITEM_TYPE, IAttachment.ITEM_TYPE }) {
			if (scope != null && !Arrays.asList(scope).contains(type.getNamespaceURI() + "." + type.getName())) //$NON-NLS-1$
				continue;
			for (Object o : fRepository.store().all(type)) {
				Auditable item = (Auditable) o;
				if (item.getItemId().equals(exclude) || !inContext(item, context))
					continue;
				Set<String> found = words(text(item));
				found.retainAll(words);
				int score = (int) ((long) found.size() * SCALE / words.size());
				if (score * 3 >= SCALE)
					results.add(new ScoredResult(new URIReference(label(item), label(item), type.getNamespaceURI() + "." + type.getName(), //$NON-NLS-1$
							Location.itemLocation(item, fRepository.getRepositoryURI()).toRelativeUri()), score));
			}
		}
		results.sort((a, b) -> b.fScore - a.fScore);
		return results.subList(0, Math.min(MAX_RESULTS, results.size())).toArray(new IScoredResult[0]);
	}

	/** True when the item is in one of the project areas (always without context). */
	private boolean inContext(Auditable item, UUID[] context) {
		if (context == null)
			return true;
		Object projectArea = item instanceof IWorkItem ? ((IWorkItem) item).getProjectArea() : item.getProperty("projectArea"); //$NON-NLS-1$
		for (UUID id : context)
			if (projectArea instanceof com.ibm.team.repository.common.IItemHandle && id.equals(((com.ibm.team.repository.common.IItemHandle) projectArea).getItemId()))
				return true;
		return false;
	}

	/** The text searched for an item: a work item's summary, description and comments, an attachment's name and description. */
	public static String text(Object item) {
		StringBuilder text = new StringBuilder();
		if (item instanceof IWorkItem) {
			IWorkItem workItem = (IWorkItem) item;
			text.append(workItem.getHTMLSummary().getPlainText()).append(' ');
			if (workItem.getHTMLDescription() != null)
				text.append(workItem.getHTMLDescription().getPlainText()).append(' ');
			for (IComment comment : workItem.getComments().getContents())
				text.append(comment.getHTMLContent().getPlainText()).append(' ');
		} else if (item instanceof IAttachment) {
			text.append(((IAttachment) item).getName()).append(' ').append(((IAttachment) item).getDescription());
		}
		return text.toString();
	}

	private static String label(Object item) {
		if (item instanceof IWorkItem)
			return ((IWorkItem) item).getId() + ": " + ((IWorkItem) item).getHTMLSummary().getPlainText(); //$NON-NLS-1$
		return ((IAttachment) item).getName();
	}

	/** The words of three letters or more, in lower case. */
	static Set<String> words(String text) {
		Set<String> words = new HashSet<String>();
		for (String word : String.valueOf(text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) //$NON-NLS-1$
			if (word.length() >= 3)
				words.add(word);
		return words;
	}

	private static final class ScoredResult implements IScoredResult {
		private final URIReference fResult;
		private final int fScore;

		ScoredResult(URIReference result, int score) {
			fResult = result;
			fScore = score;
		}

		public URIReference getResult() {
			return fResult;
		}

		public int getScore() {
			return fScore;
		}
	}
}

package com.ibm.team.workitem.ide.ui.internal.aspecteditor.type;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.ASTExpression;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class is used to find the correct work items containing the work item
 * type specified by method parameters and possessing the specified attributes.
 * 
 * 
 */
public class AttributeSynchronizer {
    private static final int MAX_EXPRESSION = 10;
    private final ITeamRepository fRepo;
    private final IProjectAreaHandle fProjectAreaHandle;
    private final Collection<String> fCustomAttributeIds;
    private ItemHandleAwareHashSet<IWorkItemHandle> fAllItems;
    private ItemHandleAwareHashSet<IWorkItemHandle> fCorrectItems;
    private final Collection<String> fWorkItemTypeIds;

    /**
     * Constructs an instance of AttributeSynchronizer
     * 
     * @param repo
     * @param projectAreaHandle
     * @param workItemTypeIds
     * @param customAttributeIds
     */
    public AttributeSynchronizer(ITeamRepository repo, IProjectAreaHandle projectAreaHandle,
            Collection<String> workItemTypeIds, Collection<String> customAttributeIds) {
        fRepo = repo;
        fProjectAreaHandle = projectAreaHandle;
        fWorkItemTypeIds = workItemTypeIds;
        fCustomAttributeIds = customAttributeIds;
        // Raw constructions of the generic set; the elements are work item handles added by the
        // query loops.
        fAllItems = new ItemHandleAwareHashSet();
        fCorrectItems = new ItemHandleAwareHashSet();
    }

    /**
     * The algorithm of finding the work items having to be synchronized with
     * the attribute model:
     * 
     * <ol>
     * <li>Find the work items which DO have all the custom attributes which
     * have to be added. You do not have to synchronize these items.</li>
     * <li>Find the work items having a certain work item type AND belonging to
     * the certain project area.</li>
     * <li>The third step is to substract the first set of items from the second
     * one. The result will be the set of work items the synchronization has to
     * be done on.</li>
     * </ol>
     * 
     * @param monitor
     * @return set of work items having to be synchronized with a new attribute
     *         model
     * @throws TeamRepositoryException
     */
    public Set<IWorkItemHandle> findWorkItemsToSynchronize(IProgressMonitor monitor) throws TeamRepositoryException {

        ItemHandleAwareHashSet<IWorkItemHandle> itemsToSynchronize = new ItemHandleAwareHashSet();

        // fAllItems and fCorrectItems are fields and are never cleared, so calling this method
        // again on the same instance adds to the earlier results.
        computeAllHandles(monitor);
        computeCorrectHandles(monitor);
        // The order matters: computeIncorrectItemsList reads both fAllItems and fCorrectItems, so
        // both compute steps must run first.
        itemsToSynchronize = computeIncorrectItemsList();

        return itemsToSynchronize;
    }

    /**
     * Find the work items belonging to a project area specified by
     * fProjectAreaHandle and containing the work item type specified by
     * fWorkItemTypeIds parameter .
     * 
     * This method sets the fAllItems variable which can be later accessed by
     * getAllItemsCount method.
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    private void computeAllHandles(IProgressMonitor monitor) throws TeamRepositoryException {
        final IQueryClient qc = (IQueryClient) fRepo.getClientLibrary(IQueryClient.class);

        IQueryResult<IResult> allResult = qc.getExpressionResults(
                fProjectAreaHandle, computeAllItemsExpression(
                        monitor));

        // Without raising the limit, the result would stop at the default cap and items past it
        // would be missed. The page size only sets how many rows come back per fetch.
        allResult.setLimit(Integer.MAX_VALUE);

        allResult.setPageSize(512);
        while (allResult.hasNext(monitor)) {
            fAllItems.add((IWorkItemHandle) allResult.next(monitor).getItem());
        }
    }

    /**
     * Find the work items belonging to a project area specified by
     * fProjectAreaHandle, containing the attributes specified by
     * fCustomAttributeIds parameter AND having a work item type specified by
     * fWorkItemTypeIds parameter .
     * 
     * This method sets the fCorrectItems variable which can be later accessed
     * by getCorrectItemsCount method.
     * 
     * @param monitor
     * @throws TeamRepositoryException
     */
    private void computeCorrectHandles(IProgressMonitor monitor) throws TeamRepositoryException {
        final IQueryClient qc = (IQueryClient) fRepo.getClientLibrary(IQueryClient.class);

        IQueryableAttributeFactory factory = QueryableAttributes.getFactory(
                IWorkItem.ITEM_TYPE);

        IAuditableClient auditableClient = (IAuditableClient) fRepo.getClientLibrary(IAuditableClient.class);

        IQueryableAttribute typeAttribute = factory.findAttribute(fProjectAreaHandle, IWorkItem.TYPE_PROPERTY, auditableClient, monitor);
        IQueryableAttribute projectAttribute = factory.findAttribute(fProjectAreaHandle, IWorkItem.PROJECT_AREA_PROPERTY, auditableClient, monitor);

        // The project filter repeats the scope given to getExpressionResults so that the Term
        // itself limits results to this project area.
        AttributeExpression projectExpression = new AttributeExpression(projectAttribute, AttributeOperation.EQUALS, fProjectAreaHandle);
        Term typeExpression = computeTypeExpression(typeAttribute);
        Term correctOnes;
        boolean firstBatch = true;

        // One query runs per batch of attributes, so with many custom attributes there are several
        // round trips to the repository.
        for (Term anAttributeExpression : computeCustomAttributesExpression(monitor)) {
            correctOnes = new Term(Term.Operator.AND, new Expression[] {projectExpression, anAttributeExpression, typeExpression});

            IQueryResult<IResult> correctResult = qc.getExpressionResults(fProjectAreaHandle, correctOnes);

            correctResult.setLimit(Integer.MAX_VALUE);

            // Same paging as computeAllHandles: no limit, with rows fetched 512 at a time.
            correctResult.setPageSize(512);
            ItemHandleAwareHashSet<IWorkItemHandle> correctItems = new ItemHandleAwareHashSet();
            while (correctResult.hasNext(monitor)) {
                IWorkItemHandle anItem = (IWorkItemHandle) correctResult.next(monitor).getItem();
                correctItems.add(anItem);
            }
            // Keep only the items matching every batch of attributes
            if (firstBatch) {
                fCorrectItems.addAll(correctItems);
                firstBatch = false;
            } else {
                // Intersecting across batches gives items that have every attribute, e.g. batches
                // of 10 and 5 attributes yield only items matching all 15. If any batch returns
                // nothing, the result stays empty for good.
                fCorrectItems.retainAll(correctItems);
            }
        }

    }

    /**
     * This method returns a Set filled with work item handles to be
     * synchronized.
     * 
     * @return Set of IWorkItemHandle handles
     */
    private ItemHandleAwareHashSet<IWorkItemHandle> computeIncorrectItemsList() {
        ItemHandleAwareHashSet<IWorkItemHandle> incorrectItemsList = new ItemHandleAwareHashSet();

        // Equal counts are taken to mean nothing needs syncing; this holds only if every "correct"
        // item is also in fAllItems, since the two queries are built differently (AST predicate
        // versus Term expressions).
        if (getAllItemsCount() == getCorrectItemsCount()) {
            return incorrectItemsList;
        }

        incorrectItemsList.addAll(fAllItems);

        // The difference is built by removing handles one by one. ItemHandleAwareHashSet compares
        // handles by item, so a handle from the other query still removes its match.
        for (IWorkItemHandle handle : fCorrectItems) {

            incorrectItemsList.remove(handle);

        }
        return incorrectItemsList;
    }

    /**
     * This method returns a Collection of Term expressions. This is a list of
     * Terms having several attributes per Term. Each Term specifies existence
     * of the attributes. The number of attributes per Term is limited by Term
     * MAX_EXPRESSION value. If the number of attributes specified by
     * fCustomAttributeIds is greater than MAX_EXPRESSION, the result will
     * contain more than 1 Term.
     * 
     * 
     * @param monitor
     * 
     * @return List of Terms
     * @throws TeamRepositoryException
     */
    private List<Term> computeCustomAttributesExpression(IProgressMonitor monitor) throws TeamRepositoryException {
        IAuditableClient auditableClient = (IAuditableClient) fRepo.getClientLibrary(IAuditableClient.class);
        IWorkItemClient workItemClient = (IWorkItemClient) fRepo.getClientLibrary(IWorkItemClient.class);
        List<IAttribute> repoAttributes = workItemClient.findAttributes(fProjectAreaHandle, monitor);
        List<Term> attributeExpressions = new ArrayList(MAX_EXPRESSION);

        // An empty AND Term is always present, so the list is never empty even when no custom id
        // matches. That single empty Term is then the only attribute filter for the "correct"
        // query.
        Term attributeExpression = new Term(Term.Operator.AND);
        attributeExpressions.add(attributeExpression);

        outerloop:
        for (String customAtributeId : fCustomAttributeIds) {
            for (IAttribute attr : repoAttributes) {
                if (attr.getIdentifier().equals(customAtributeId)) {
                    // Each AND Term holds at most MAX_EXPRESSION attribute checks; the eleventh
                    // matching attribute starts a new Term, so 25 ids give Terms of 10, 10 and 5.
                    if (attributeExpression.getExpressions().size() == MAX_EXPRESSION) {
                        attributeExpression = new Term(Term.Operator.AND);
                        attributeExpressions.add(attributeExpression);
                    }
                    attributeExpression.add(new AttributeExpression(auditableClient, attr, AttributeOperation.EXISTS, null));
                    // Only the first repository attribute with a matching identifier is used; ids
                    // with no match in the project area are dropped without notice.
                    continue outerloop;
                }
            }
        }
        return attributeExpressions;
    }

    private ASTExpression computeAllItemsExpression(IProgressMonitor monitor) throws TeamRepositoryException {
        BaseWorkItemQueryModel.WorkItemQueryModel model = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        // Matches items in the project area whose type is any one of fWorkItemTypeIds; the ids are
        // passed as an array to _in.
        IPredicate allOfType = model.projectArea()._eq(fProjectAreaHandle)
                ._and(model.workItemType()._in(fWorkItemTypeIds.toArray(new String[fWorkItemTypeIds.size()])));
        ASTExpression allItemsExpression = new ASTExpression((IItemQuery) ((IItemQuery) IItemQuery.FACTORY.newInstance(model)).filter(allOfType), Collections.emptyList());

        // The project area is set on the expression as well as in the predicate, so the query is
        // scoped to that area.
        allItemsExpression.setProjectArea(fProjectAreaHandle);

        return allItemsExpression;
    }

    private Term computeTypeExpression(IQueryableAttribute typeAttribute) {
        // An OR over the type ids, so an item of any listed type matches; with no type ids this
        // Term has no children.
        Term typeExpression = new Term(Term.Operator.OR);

        for (String aTypeId : fWorkItemTypeIds) {
            // Type ids are compared with EQUALS against the TYPE_PROPERTY attribute, one
            // sub-expression per id.
            typeExpression.add(new AttributeExpression(typeAttribute, AttributeOperation.EQUALS, aTypeId));
        }
        return typeExpression;
    }

    /**
     * Set by computeAllHandles method
     * 
     * @return number of all work items matching filter
     */
    public int getAllItemsCount() {
        return fAllItems.size();
    }

    /**
     * Set by computeCorrectHandles method
     * 
     * @return number of work items containing all custom attributes
     */
    public int getCorrectItemsCount() {
        return fCorrectItems.size();
    }
}

// Stand-in for the team platform's value set client: filters the values an attribute allows.
package team.platform.stubs.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IValueSetClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.rcp.dto.StatusResultDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.LiteralDTO;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.RcpFactory;
import com.ibm.team.workitem.common.internal.valueset.rcp.dto.ValueSetDTO;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ValueSetClient implements IValueSetClient {

	private final TeamRepository fRepository;

	public ValueSetClient(TeamRepository repository) {
		fRepository = repository;
	}

	public ValueSetDTO getFilteredValueSet(IWorkItem workItem, IProjectAreaHandle projectArea, String attributeId, String filter, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemCommon common = (IWorkItemCommon) fRepository.getClientLibrary(IWorkItemClient.class);
		IAttribute attribute = common.findAttribute(projectArea, attributeId, monitor);
		List<LiteralDTO> literals = new ArrayList<LiteralDTO>();
		if (attribute == null)
			return new ValueSetDTO(literals, new StatusResultDTO(IStatus.ERROR, "No attribute " + attributeId, null)); //$NON-NLS-1$
		String match = filter == null ? "" : filter.toLowerCase(); //$NON-NLS-1$
		Object[] values = attribute.getValueSet(common.getAuditableCommon(), workItem, monitor);
		for (Object value : values == null ? new Object[0] : values) {
			LiteralDTO literal = RcpFactory.eINSTANCE.createLiteralDTO();
			if (value instanceof ILiteral) {
				literal.setId(((ILiteral) value).getIdentifier2().getStringIdentifier());
				literal.setLabel(((ILiteral) value).getName());
				literal.setIconUrl(((ILiteral) value).getIconURL() == null ? null : ((ILiteral) value).getIconURL().toString());
			} else {
				literal.setId(String.valueOf(value));
				literal.setLabel(String.valueOf(value));
			}
			if (literal.getId().toLowerCase().contains(match) || literal.getLabel().toLowerCase().contains(match))
				literals.add(literal);
		}
		return new ValueSetDTO(literals, new StatusResultDTO(IStatus.OK, null, null));
	}

	public com.ibm.team.workitem.client.ValueProviderTestResult testHttpFilteredValueSetProvider(IWorkItem workItem, IProjectAreaHandle projectArea, String filter,
			com.ibm.team.workitem.common.internal.attributeValueProviders.IConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		return HttpFilteredValueSetProvider.test((IWorkItemCommon) fRepository.getClientLibrary(IWorkItemClient.class), workItem, projectArea, filter, configuration, monitor);
	}
}
